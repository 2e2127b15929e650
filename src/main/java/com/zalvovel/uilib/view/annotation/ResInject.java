/*
 * Field annotation pairing a resource id with a ResType, which matches the arguments
 * ResLoader.loadRes takes.
 */
package com.zalvovel.uilib.view.annotation;

import com.zalvovel.uilib.view.ResType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.FIELD})
public @interface ResInject {
    public int id();

    public ResType type();
}
