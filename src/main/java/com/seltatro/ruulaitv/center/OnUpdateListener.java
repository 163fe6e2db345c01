/*
 * Callbacks fired by Presenter when the address resets or the data changes.
 */
package com.seltatro.ruulaitv.center;

public interface OnUpdateListener {
    void onReset();

    void onUpdate();
}
