/*
 * Keeps a list of titles in step with the presenter. It registers for updates when its view is
 * created and unregisters when the view is destroyed, and each update rebuilds the titles from the
 * current video array. A click maps the row back to the same index in that array and builds a view
 * intent for that video.
 */
package com.seltatro.ruulaitv.center.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.seltatro.ruulaitv.center.OnUpdateListener;
import com.seltatro.ruulaitv.center.Presenter;

import org.json.JSONArray;

/**
 * Lists the titles of the remote preferences' videos; choosing one plays its url.
 */
public class VideoFragment extends BaseFragment implements OnUpdateListener, AdapterView.OnItemClickListener {
    private ListView videoList;
    private ArrayAdapter<String> titles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter and list are created again with each view, so a recreated view starts empty
        // until the call to onUpdate below.
        titles = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        videoList = new ListView(getActivity());
        videoList.setAdapter(titles);
        videoList.setOnItemClickListener(this);
        Presenter.getInstance().addOnUpdateListener(this);
        // Fills the list at once from the videos the presenter already holds, since an answer may
        // have arrived before this view existed.
        onUpdate();
        return videoList;
    }

    @Override
    public void onDestroyView() {
        Presenter.getInstance().removeOnUpdateListener(this);
        super.onDestroyView();
    }

    /**
     * Address changes do not affect the video list, so a reset does nothing here.
     */
    @Override
    public void onReset() {
    }

    /**
     * May be called off the UI thread, so the list is refilled through the view's queue.
     */
    @Override
    public void onUpdate() {
        videoList.post(new Runnable() {
            @Override
            public void run() {
                JSONArray videos = Presenter.getInstance().getVideos();
                titles.clear();
                // The null check in the loop condition makes a missing array give an empty list;
                // optString gives an empty title for an entry that has no "title".
                for (int i = 0; null != videos && i < videos.length(); i++) {
                    titles.add(videos.optJSONObject(i).optString("title"));
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The row position equals the array index, because onUpdate adds one title per entry in
        // array order.
        intent.setDataAndType(Uri.parse(Presenter.getInstance().getVideos().optJSONObject(position).optString("url")), "video/*");
        startActivity(intent);
    }
}
