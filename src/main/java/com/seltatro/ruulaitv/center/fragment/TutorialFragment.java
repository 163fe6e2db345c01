/*
 * The tutorial tab: one ImageView built in code that shows the tutorial drawable. It handles no
 * keys beyond what the base class does.
 */
package com.seltatro.ruulaitv.center.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seltatro.ruulaitv.R;

public class TutorialFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView tutorial = new ImageView(getActivity());
        tutorial.setImageResource(R.drawable.tutorial);
        return tutorial;
    }
}
