/*
 * The settings tab: one TextView built in code that shows the app's version name, centred, at text
 * size 24.
 */
package com.seltatro.ruulaitv.center.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltatro.ruulaitv.BuildConfig;

public class SettingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView version = new TextView(getActivity());
        version.setGravity(Gravity.CENTER);
        version.setTextSize(24);
        // String.format puts BuildConfig.VERSION_NAME after the fixed label, in place of %s.
        version.setText(String.format("版本 : %s", BuildConfig.VERSION_NAME));
        return version;
    }
}
