/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.ixdaro.xiaoviedeochat;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ixdaro.xiaoviedeochat.permission.JPUSH_MESSAGE";
    }
}
