/*
 * Fetches a JSON preferences document from a fixed URL on a new background thread, keeps the
 * parsed result and passes it to every registered listener. Listeners are called on that fetch
 * thread, not on the thread that called updatePrefs. The listener list is copy-on-write, so
 * registering or unregistering during a notification does not disturb the loop in progress.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class AppPrefs {
	private static final String PREF_URL = "http://games.prefs.example/apps/com.seltatro.mushroomjump/androidtv.json";
	private static final String TAG = AppPrefs.class.getSimpleName();

	public interface NotifyListener {
		void notifyUpdated(JSONObject prefs);
	}

	public static void updatePrefs() {
		// Each call spawns its own thread, so two calls can fetch at the same time.
		new Thread(updateThread).start();
	}

	public static void registerNotifier(NotifyListener listener) {
		listeners.add(listener);
	}

	public static void unregisterNotifier(NotifyListener listener) {
		listeners.remove(listener);
	}

	private static JSONObject preferences = null;

	/**
	 * Copy-on-write lets the fetch thread iterate while other threads add or remove listeners.
	 */
	private static List<NotifyListener> listeners = new CopyOnWriteArrayList<NotifyListener>();

	private static Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet();
				get.setURI(URI.create(PREF_URL));
				HttpResponse response = client.execute(get);
				// Only 2xx statuses are parsed; any other status is logged, and the stored
				// preferences stay as they were.
				if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300) {
					String jsonstr = EntityUtils.toString(response.getEntity(), "UTF-8");
					Log.d(TAG, "got update " + jsonstr);
					JSONObject update = new JSONObject(jsonstr);
					if (update != null) {
						// The field is replaced only after the whole body has parsed, because a
						// JSONException jumps to the catch block and keeps the previous value.
						preferences = update;
						for (NotifyListener listener : listeners) {
							listener.notifyUpdated(preferences);
						}
					}
				} else {
					Log.d(TAG, "response error " + response.getStatusLine().getStatusCode());
				}
				client.getConnectionManager().shutdown();
			} catch (Exception ex) {
				Log.e(TAG, "update exception : ", ex);
			}
		}
	};
}
