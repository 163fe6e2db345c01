package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's game agent, which is not served: logs each call under the tag
 * "umeng".
 */
public class UMGameAgent {

    /**
     * The real agent records these events and level changes for analytics reporting, whereas
     * nothing here is kept or sent.
     */
    public static void onEvent(Context context, String id) {
        Log.i("umeng", "onEvent " + id);
    }

    public static void onEvent(Context context, String id, String label) {
        Log.i("umeng", "onEvent " + id + " " + label);
    }

    public static void onEvent(Context context, String id, Map<String, String> values) {
        Log.i("umeng", "onEvent " + id + " " + values);
    }

    public static void startLevel(String level) {
        Log.i("umeng", "startLevel " + level);
    }

    public static void finishLevel(String level) {
        Log.i("umeng", "finishLevel " + level);
    }

    public static void failLevel(String level) {
        Log.i("umeng", "failLevel " + level);
    }

    public static void setPlayerLevel(String level) {
        Log.i("umeng", "setPlayerLevel " + level);
    }
}
