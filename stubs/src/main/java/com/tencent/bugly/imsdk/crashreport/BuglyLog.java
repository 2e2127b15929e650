/*
 * Stand-in for Bugly's BuglyLog, written from the app's calls: it writes to android.util.Log
 * instead of a crash report. A null tag or message is logged as "null".
 */
package com.tencent.bugly.imsdk.crashreport;

import android.util.Log;

public class BuglyLog {

    public static void e(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }
}
