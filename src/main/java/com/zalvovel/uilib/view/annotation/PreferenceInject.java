/*
 * Field annotation holding one String, kept at runtime so it can be read reflectively.
 */
package com.zalvovel.uilib.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.FIELD})
public @interface PreferenceInject {
    public String value();
}
