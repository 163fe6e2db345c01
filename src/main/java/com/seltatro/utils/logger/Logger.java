/*
 * Logs throwables at error level under one fixed tag.
 */
package com.seltatro.utils.logger;

import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";

    public static void e(Throwable throwable) {
        // String.valueOf logs a missing message as the text "null".
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
