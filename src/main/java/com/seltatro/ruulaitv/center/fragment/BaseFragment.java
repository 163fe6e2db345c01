/*
 * Base for the center's tabs: it registers with the hosting CenterActivity on attach and
 * unregisters on detach, and returns false for every key and touch so the activity keeps handling
 * them.
 */
package com.seltatro.ruulaitv.center.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.seltatro.ruulaitv.center.CenterActivity;

/**
 * A tab of the center. It listens to the center's events while attached and consumes none.
 */
public class BaseFragment extends Fragment implements OnFragmentEventListener {
    private CenterActivity center;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is any other activity.
        center = (CenterActivity) activity;
        center.addFragmentEventListener(this);
    }

    @Override
    public void onDetach() {
        center.removeFragmentEventListener(this);
        super.onDetach();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
