package com.umeng.analytics;

import android.util.Log;

/**
 * Stand-in for the vendor's analytics SDK (not served; it reports to the vendor's servers): page
 * views are only logged.
 */
public class MobclickAgent {

    public static void onPageStart(String page) {
        Log.i("MobclickAgent", "page start: " + page);
    }

    public static void onPageEnd(String page) {
        Log.i("MobclickAgent", "page end: " + page);
    }
}
