/*
 * Static bridge for the game's script and native layer. It opens an email chooser, forwards quit
 * and ad requests to AppActivity, passes controller scenes and resources to Syntrol, and records
 * analytics through UMGameAgent. The native methods have no Java bodies and are bound at run time
 * in the native library. AppActivity's context must be available for every method that uses it.
 */
package org.cocos2dx.javascript;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.seltatro.syntrol.Syntrol;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NativeCalls {
	private static final String TAG = NativeCalls.class.getName();

	public static void init() {
		// Delegates straight to the native side.
		NativeCalls.jniInit();
	}

	public static void sendEmailTo(String addr) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { addr });
		i.putExtra(Intent.EXTRA_SUBJECT, "关于《蘑菇跳跳》");
		try {
			// The chooser lets the user pick a mail app. If none can handle the intent, the
			// ActivityNotFoundException is logged and nothing else happens.
			AppActivity.getContext().startActivity(Intent.createChooser(i, "发送邮件..."));
		} catch (ActivityNotFoundException ex) {
			Log.e(NativeCalls.TAG, "Cannot send mail", ex);
		}
	}

	public static String promoAppList() {
		return jniPromoAppList();
	}

	public static void quit() {
		((AppActivity) AppActivity.getContext()).onQuitRequest();
	}

	/**
	 * The scene arguments arrive as JSON strings. If either one fails to parse, the error is
	 * logged and no scene is sent. The overload without a controller ID is used.
	 */
	public static void requireCtrler(String scene, String ctrlers, String env) {
		try {
			Syntrol.scene(scene, new JSONArray(ctrlers), new JSONObject(env));
		} catch (JSONException ex) {
			Log.e(TAG, "require ctrler error", ex);
		}
	}

	public static void prepareResourceB64(String key, String data) {
		Syntrol.prepareResourceB64(key, data);
	}

	public static void trackEvent(String id) {
		UMGameAgent.onEvent(AppActivity.getContext(), id);
	}

	public static void trackLabel(String id, String label) {
		UMGameAgent.onEvent(AppActivity.getContext(), id, label);
	}

	public static void trackNumber(String id, float value) {
		HashMap<String, String> map_value = new HashMap<String, String>();
		// The value is sent as its decimal string under the "__ct__" key; for example, 2.5f
		// becomes "2.5".
		map_value.put("__ct__", String.valueOf(value));
		UMGameAgent.onEvent(AppActivity.getContext(), id, map_value);
	}

	public static void trackLevelStart(String id) {
		UMGameAgent.startLevel(id);
	}

	public static void trackLevelFinish(String id) {
		UMGameAgent.finishLevel(id);
	}

	public static void trackLevelFailed(String id) {
		UMGameAgent.failLevel(id);
	}

	public static void trackUserLevel(String level) {
		UMGameAgent.setPlayerLevel(level);
	}

	public static void showAds() {
		((AppActivity) AppActivity.getContext()).onShowAds();
	}

	/**
	 * Declared in Java and implemented in the native library; none of them can be called before
	 * that library is loaded.
	 */
	public static native void jniFireEvent(int evt);

	public static native void jniInit();

	public static native void jniMapTexture(String keyname, byte[] _jbuffer, long buflen);

	public static native String jniPromoAppList();

	public static native void jniRunJsScript(String script);
}
