/*
 * Holds one screen scale factor shared across the app; getRatio returns 1 until init has read the
 * display width.
 */
package com.seltatro.utils;

import android.content.Context;

public class Constant {
    private static float ratio = 1f;

    /**
     * The layouts are designed for a screen 1280 px wide: a 1920 px screen gives a ratio of 1.5.
     */
    public static void init(Context context) {
        ratio = context.getResources().getDisplayMetrics().widthPixels / 1280f;
    }

    public static float getRatio() {
        return ratio;
    }
}
