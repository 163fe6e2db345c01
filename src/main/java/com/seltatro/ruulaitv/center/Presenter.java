/*
 * A process-wide singleton that holds the center's shared state and passes changes on to
 * registered listeners. The address arrives through onReset or onUpdate. loadScreenShootFromAssets
 * decodes the screenshots. Each request registers a preferences listener under a tag, and the
 * answer replaces the video list and notifies listeners. The listener list and the request map are
 * concurrent collections because calls come from other threads. The screenshot list is a plain
 * list that callers fill and read.
 */
package com.seltatro.ruulaitv.center;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.seltatro.ruulaitv.BuildConfig;
import com.seltatro.utils.logger.Logger;

import org.cocos2dx.javascript.AppPrefs;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the center shows: the TV's address from the game packages service, the screenshots from the
 * assets and the videos from the remote preferences. Listeners may be called off the UI thread.
 */
public class Presenter {
    private static final String SCREENSHOOT_DIR = "screenshoot";
    private static final Presenter instance = new Presenter();

    /**
     * Copy-on-write, so a listener can remove itself during a notification loop without a
     * ConcurrentModificationException.
     */
    private final List<OnUpdateListener> listeners = new CopyOnWriteArrayList<OnUpdateListener>();
    /**
     * Keyed by request tag so cancelRequest can find the listener it must unregister.
     */
    private final Map<String, AppPrefs.NotifyListener> requests = new ConcurrentHashMap<String, AppPrefs.NotifyListener>();
    private final List<Bitmap> screenShoots = new ArrayList<Bitmap>();
    private volatile String ipAddress;
    private volatile JSONArray videos;

    public static Presenter getInstance() {
        return instance;
    }

    /**
     * Stores the address before notifying, so a listener that calls getIpAddress from onReset sees
     * the new value.
     */
    public void onReset(String ipAddress) {
        this.ipAddress = ipAddress;
        for (OnUpdateListener listener : listeners) {
            listener.onReset();
        }
    }

    public void onUpdate(String ipAddress) {
        this.ipAddress = ipAddress;
        notifyUpdate();
    }

    private void notifyUpdate() {
        for (OnUpdateListener listener : listeners) {
            listener.onUpdate();
        }
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeOnUpdateListener(OnUpdateListener listener) {
        listeners.remove(listener);
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public void loadScreenShootFromAssets(Context context) {
        // Clearing first means a second load replaces the list instead of adding to it; after an
        // IOException the list keeps the bitmaps decoded before the failure.
        screenShoots.clear();
        try {
            for (String name : context.getAssets().list(SCREENSHOOT_DIR)) {
                InputStream input = context.getAssets().open(SCREENSHOOT_DIR + "/" + name);
                screenShoots.add(BitmapFactory.decodeStream(input));
                input.close();
            }
        } catch (IOException e) {
            Logger.e(e);
        }
    }

    /**
     * Returns the list itself, so a later load changes what earlier callers hold.
     */
    public List<Bitmap> getScreenShoots() {
        return screenShoots;
    }

    /**
     * Asks for the remote preferences; their "videos" become the video list. Answers count until
     * cancelRequest with the same tag, or the next request with it.
     */
    public void request(Context context, String tag) {
        // Cancelling first keeps at most one listener registered with AppPrefs for each tag.
        cancelRequest(tag);
        AppPrefs.NotifyListener listener = new AppPrefs.NotifyListener() {
            @Override
            public void notifyUpdated(JSONObject prefs) {
                // optJSONArray gives null when "videos" is missing or is not an array, so an
                // answer without videos sets the list back to null.
                videos = prefs.optJSONArray("videos");
                notifyUpdate();
            }
        };
        requests.put(tag, listener);
        AppPrefs.registerNotifier(listener);
        // Registration comes before updatePrefs, so an answer delivered during that call still
        // reaches the listener.
        AppPrefs.updatePrefs();
    }

    public void cancelRequest(String tag) {
        // remove returns null for an unknown or already cancelled tag, so cancelling twice does
        // nothing the second time.
        AppPrefs.NotifyListener listener = requests.remove(tag);
        if (null != listener) {
            AppPrefs.unregisterNotifier(listener);
        }
    }

    /**
     * Objects with "title" and "url"; null until the preferences answer with videos.
     */
    public JSONArray getVideos() {
        return videos;
    }
}
