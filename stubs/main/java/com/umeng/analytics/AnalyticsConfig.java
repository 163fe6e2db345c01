package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK, which is not served: logs each call under the tag "umeng".
 */
public class AnalyticsConfig {

    public static void setAppkey(Context context, String appkey) {
        Log.i("umeng", "setAppkey " + appkey);
    }

    public static void setChannel(String channel) {
        Log.i("umeng", "setChannel " + channel);
    }
}
