/*
 * Field annotation giving a view id in value plus an optional parentId that defaults to 0.
 */
package com.zalvovel.uilib.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value=RetentionPolicy.RUNTIME)
@Target(value={ElementType.FIELD})
public @interface ViewInject {
    public int parentId() default 0;

    public int value();
}
