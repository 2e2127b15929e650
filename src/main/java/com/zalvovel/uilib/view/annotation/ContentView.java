/*
 * Class-level annotation holding one int, kept at runtime so reflection can read it.
 */
package com.zalvovel.uilib.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE})
public @interface ContentView {
    public int value();
}
