/*
 * Stand-in for Umeng's update check, written from the app's call: the check finds no update, so
 * it does nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
