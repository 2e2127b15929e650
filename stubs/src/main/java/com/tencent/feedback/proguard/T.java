/*
 * Stand-in for the feedback SDK's class T, written from its one use: SimpleResponse imports it as
 * the type of its data field. It holds nothing.
 */
package com.tencent.feedback.proguard;

import java.io.Serializable;

public class T implements Serializable {

    private static final long serialVersionUID = 1L;
}
