/*
 * Error codes offset from a negative base: null pointer is -99999998.
 */
package com.ixdaro.xiaoviedeochat.av;

public class DemoConstants {

    public static final int DEMO_ERROR_BASE = -99999999;
    public static final int DEMO_ERROR_NULL_POINTER = DEMO_ERROR_BASE + 1;


}
