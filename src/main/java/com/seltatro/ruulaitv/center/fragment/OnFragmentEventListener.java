/*
 * Lets tabs see the center's input and choose to consume it; BaseFragment implements it.
 */
package com.seltatro.ruulaitv.center.fragment;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Sees the center's key and touch events before the activity does. Returning true consumes a key.
 */
public interface OnFragmentEventListener {
    boolean onTouchEvent(MotionEvent event);

    boolean onKeyDown(int keyCode, KeyEvent event);
}
