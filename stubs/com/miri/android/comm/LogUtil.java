/*
 * Forwards each level to android.util.Log under the tag tpms.
 */
package com.miri.android.comm;

import android.util.Log;

/**
 * Stand-in for the outside helper library com.miri.android.comm (not served by any registry):
 * its log helper, written through android.util.Log.
 */
public class LogUtil {
    private static final String TAG = "tpms";

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
