package com.quavolia.analogsticklib;

public final class R {

    public static final class attr {
        public static final int centerStickColor = 2130771982;
        public static final int outerCircleColor = 2130771983;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837578;
    }

    public static final class string {
        public static final int app_name = 2131296256;
    }

    public static final class styleable {
        public static final int[] AnalogStick = {R.attr.centerStickColor, R.attr.outerCircleColor};
        public static final int AnalogStick_centerStickColor = 0;
        public static final int AnalogStick_outerCircleColor = 1;
    }
}
