/*
 * Host-side SyntrolListener. It turns controller actions into D-pad and back key events on
 * AppActivity, or into JavaScript calls run through NativeCalls. It lets one controller hold the
 * single slot at a time. It answers property queries from a static table of constants, and
 * computes the connection count on demand. The constructor reads a raw icon resource, encodes it
 * in Base64 and adds it to that table. All state is read through instance(), so every object acts
 * on the same singleton.
 */
package org.cocos2dx.javascript;

import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import com.seltatro.mushroomjump.R;
import com.seltatro.syntrol.SyntrolListener;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyntrolSDK implements SyntrolListener {
	/**
	 * Null while no controller holds the slot; otherwise the ID of the accepted controller.
	 */
	private String ctrlerID;

	public boolean hasRegistered() {
		// Reads the singleton's field, not this object's, so the answer is the same whichever
		// object it is called on.
		return instance().ctrlerID != null;
	}

	@Override
	public void onAction(String ctrlerID, String scene, JSONObject jsonObject) {
		try {
			// getString throws if "action" is missing; the catch below then logs it, and no event
			// is dispatched.
			String action = jsonObject.getString("action");
			// Pressed is the default; only the string "0" means released. pressFlag then maps to
			// KeyEvent.ACTION_DOWN or ACTION_UP.
			boolean pressed = true;
			if (jsonObject.has("pressed")) {
				if ("0".equals(jsonObject.getString("pressed"))) {
					pressed = false;
				}
			}
			int pressFlag = KeyEvent.ACTION_DOWN;
			if (!pressed) {
				pressFlag = KeyEvent.ACTION_UP;
			}
			if (action != null) {
				// up down left right start back shortcut preivew pick
				if (action.equals("com.seltatro.key.up")) {
					((AppActivity) AppActivity.getContext()).dispatchKeyEvent(new KeyEvent(pressFlag, KeyEvent.KEYCODE_DPAD_UP));
				} else if (action.equals("com.seltatro.key.right")) {
					((AppActivity) AppActivity.getContext()).dispatchKeyEvent(new KeyEvent(pressFlag, KeyEvent.KEYCODE_DPAD_RIGHT));
				} else if (action.equals("com.seltatro.key.down")) {
					((AppActivity) AppActivity.getContext()).dispatchKeyEvent(new KeyEvent(pressFlag, KeyEvent.KEYCODE_DPAD_DOWN));
				} else if (action.equals("com.seltatro.key.left")) {
					((AppActivity) AppActivity.getContext()).dispatchKeyEvent(new KeyEvent(pressFlag, KeyEvent.KEYCODE_DPAD_LEFT));
				} else if (action.equals("com.seltatro.key.start")) {
					((AppActivity) AppActivity.getContext()).dispatchKeyEvent(new KeyEvent(pressFlag, KeyEvent.KEYCODE_DPAD_CENTER));
				} else if (action.equals("com.seltatro.key.back")) {
					((AppActivity) AppActivity.getContext()).dispatchKeyEvent(new KeyEvent(pressFlag, KeyEvent.KEYCODE_BACK));
				} else if (action.equals("com.seltatro.key.shortcut")) {
					// The value is quoted with JSONObject.quote, so it reaches the script as a
					// string literal; for example, short abc becomes runShort("abc"). A missing
					// "short" gives optString's empty string, which becomes "".
					if (scene.equals("com.seltatro.mushroomjump.entry.menu")) {
						String value = jsonObject.optString("short");
						NativeCalls.jniRunJsScript("EntryScene.instance._menulayer.runShort(" + JSONObject.quote(value) + ")");
					} else if (scene.equals("com.seltatro.mushroomjump.game.result")) {
						String value = jsonObject.optString("short");
						NativeCalls.jniRunJsScript("GameLevelResult.instance.runShort(" + JSONObject.quote(value) + ")");
					}
				} else if (action.equals("com.seltatro.key.preview")) {
					// Preview is acted on only in the levels scene, where it calls pick with the
					// quoted "value" field.
					if (scene.equals("com.seltatro.mushroomjump.levels")) {
						String value = jsonObject.optString("value");
						NativeCalls.jniRunJsScript("levelScene.instance.pick(" + JSONObject.quote(value) + ")");
					}
				} else if (action.equals("com.seltatro.key.pick")) {
				}
			}
		} catch (JSONException ex) {
			Log.e(TAG, "handle message error", ex);
		}
	}

	@Override
	public boolean onRegistered(String ctrlerID) {
		boolean result = false;
		// The first controller wins. Later ones get false until it unregisters or disconnects,
		// which frees the slot.
		if (instance().ctrlerID == null) {
			instance().ctrlerID = ctrlerID;
			result = true;
			((AppActivity) AppActivity.getContext()).checkRuulai();
		}
		return result;
	}

	@Override
	public void onUnregistered(String ctrlerID) {
		// Only the registered controller frees the slot.
		if (ctrlerID.equals(instance().ctrlerID)) {
			instance().ctrlerID = null;
		}
		((AppActivity) AppActivity.getContext()).checkRuulai();
	}

	@Override
	public void onDisconnected(String ctrlerID) {
		// Same rule as onUnregistered: only the controller that holds the slot frees it when it
		// disconnects.
		if (ctrlerID.equals(instance().ctrlerID)) {
			instance().ctrlerID = null;
		}
		((AppActivity) AppActivity.getContext()).checkRuulai();
	}

	@Override
	public Object query(String property) {
		// Constants are checked first. host_connection_number is not in the table and is computed
		// as 0 or 1, which fits the one-slot rule in onRegistered.
		Object result = queryConstants.get(property);
		if (result == null && property.equals("host_connection_number")) {
			result = instance().ctrlerID == null ? 0 : 1;
		}
		return result;
	}

	private static SyntrolSDK instance;
	private static final String TAG = SyntrolSDK.class.getName();

	/**
	 * Created on first use. Construction reads a resource through SplashActivity's context, so
	 * that context must exist by then.
	 */
	public static SyntrolSDK instance() {
		if (instance == null)
			instance = new SyntrolSDK();
		return instance;
	}

	/**
	 * Static and shared by every object; the constructor adds host_icon to it at run time.
	 */
	private static Map<String, Object> queryConstants = new HashMap<String, Object>();
	static {
		queryConstants.put("host_title", "蘑菇跳跳");
		queryConstants.put("host_full_title", "蘑菇跳跳");
		queryConstants.put("host_app_id", "com.seltatro.mushroomjump.androidtv");
		queryConstants.put("host_app_publisher", "© 示例工作室");
		queryConstants.put("host_app_version", "1.1");
		queryConstants.put("host_app_release_date", "2014年12月2日");
		queryConstants.put("host_app_release_tips", "可爱的蘑菇兄弟勇创鬼兔兔岛");
		// Stored as an Integer, unlike the other string entries, and matches the single slot kept
		// by onRegistered.
		queryConstants.put("host_max_connection_number", 1);
	}

	public SyntrolSDK() {

		try {
			InputStream stream = SplashActivity.getContext().getResources().openRawResource(R.raw.syntrol);
			// The buffer is sized from available() and filled by a single read call.
			byte[] data = new byte[stream.available()];
			stream.read(data);
			stream.close();
			// Base64.DEFAULT inserts line breaks into the encoded text.
			String base64Bytes = Base64.encodeToString(data, Base64.DEFAULT);
			queryConstants.put("host_icon", base64Bytes);
		} catch (Exception ex) {
			// On failure host_icon is never added, so querying it returns null.
			Log.e(TAG, "encode icon to base64 error", ex);
		}

	}

}
