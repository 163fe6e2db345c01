package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK, which is not served: logs each call under the tag "umeng".
 */
public class MobclickAgent {

    public static void reportError(Context context, Throwable error) {
        Log.i("umeng", "reportError " + error);
    }

    public static void onPageStart(String page) {
        Log.i("umeng", "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.i("umeng", "onPageEnd " + page);
    }

    public static void onResume(Context context) {
        Log.i("umeng", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("umeng", "onPause " + context.getClass().getSimpleName());
    }
}
