/*
 * Builds the start tab's view in code from the presenter's screenshot list and, through the key
 * events the center passes to it, starts SplashActivity when OK is pressed.
 */
package com.seltatro.ruulaitv.center.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seltatro.ruulaitv.center.Presenter;

import org.cocos2dx.javascript.SplashActivity;

/**
 * The start tab: the game's screenshots. OK opens the game.
 */
public class ScreenShootFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A LinearLayout is horizontal by default, so the bitmaps sit in one row, one ImageView
        // each; an empty list gives an empty row.
        LinearLayout screenShoots = new LinearLayout(getActivity());
        for (Bitmap bitmap : Presenter.getInstance().getScreenShoots()) {
            ImageView image = new ImageView(getActivity());
            image.setImageBitmap(bitmap);
            // Zero width with weight 1 splits the row equally: with three screenshots, each one
            // takes a third of the width.
            screenShoots.addView(image, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        return screenShoots;
    }

    /**
     * Consumes DPAD_CENTER and ENTER, and opens the game on the down event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All other keys return false, so the center can still move between tabs with the D-pad
        // while this tab is shown.
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            startActivity(new Intent(getActivity(), SplashActivity.class));
        }
        return true;
    }
}
