/*
 * Keeps the application context from init until release, which ignores its argument.
 */
package com.seltatro.libruulaitv;

import android.content.Context;

/**
 * Stand-in for the maker's TV library, which is not part of this code: it only holds the
 * application context between init and release.
 */
public class RTVEntry {
    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void release(Context context) {
        this.context = null;
    }
}
