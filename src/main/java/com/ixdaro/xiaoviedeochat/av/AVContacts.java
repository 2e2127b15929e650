/*
 * Keeps one process-wide call state in the static CALL_STATE, which starts at STANDBY. It also
 * defines the states, each with a numeric code and toast text.
 */
package com.ixdaro.xiaoviedeochat.av;

public class  AVContacts {//通讯公共类
    public static ECallState CALL_STATE=ECallState.STANDBY;
    public boolean isCalling = false;

    public enum ECallState {
        STANDBY(1, "待机"),
        CALL_OUT(2, "该用户在往外拨打电话"),
        CALL_IN(3, "有别的用户在拨打此用户"),
        BUSY(4, "通话中");
        private String toast;
        private int state;

        ECallState(int state,String toast) {
            this.toast = toast;
            this.state = state;
        }

        /**
         * Scans the values in declaration order and returns the toast of the first state with that
         * code, or "" when none matches; for example, 5 gives "".
         */
        public static String getToast(int state){
            for(ECallState s: ECallState.values()){
                if(s.getState()==state){
                    return s.toast;
                }
            }
            return  "";
        }

        public String getToast() {
            return toast;
        }

        public void setToast(String toast) {
            this.toast = toast;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

}
