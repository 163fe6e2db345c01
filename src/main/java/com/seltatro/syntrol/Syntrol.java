/*
 * Static facade that forwards the game's controller requests to SyntrolService. Each call starts
 * the service with an intent whose action string names the request and whose extras carry its
 * arguments. The service reads these intents one at a time on its worker thread. start must run
 * first, because it stores the context that every other request method uses to build its intent.
 * The listener set here is kept in the singleton and read back by the service for every callback.
 * The connection URL, the host ID and the QR image are all read from the running service, so they
 * are null until the service exists.
 */
package com.seltatro.syntrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Syntrol {
	/**
	 * Lazily created single holder for the context and listener; the public API is all static and
	 * reaches this object through getInstance.
	 */
	private static Syntrol instance = null;
	private static final String tag = Syntrol.class.getSimpleName();

	private Context context;
	private SyntrolListener listener;

	private Syntrol() {
	}

	/**
	 * SyntrolService routes every controller callback through this listener, so setListener is
	 * expected to run before the connection reports any events.
	 */
	static SyntrolListener getListener() {
		return Syntrol.getInstance().listener;
	}

	private static Syntrol getInstance() {
		if (instance == null) {
			instance = new Syntrol();
		}
		return instance;
	}

	/**
	 * size is both width and height in pixels. Returns null when there is no connection URL yet or
	 * encoding throws.
	 */
	public static Bitmap getHostConnectionImage(int size) {
		// Null both before the service is created and before the connection knows its socket;
		// either way the method falls through and returns null.
		String url = getHostConnectionUrl();
		try {
			if (url != null) {
				QRCodeWriter writer = new QRCodeWriter();
				Hashtable hints = new Hashtable();
				// UTF-8 is requested so that any non-ASCII characters in the URL are encoded
				// consistently in the QR payload.
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
				// generated the bit matrix
				BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, size, size, hints);

				// Row-major layout, index y * size + x, which matches the stride size passed to
				// setPixels. For size = 256 that is 65536 entries.
				int[] pixels = new int[size * size];
				// convert bit matrix to bitmap
				for (int y = 0; y < size; y++) {
					for (int x = 0; x < size; x++) {
						if (matrix.get(x, y)) {
							pixels[y * size + x] = Color.BLACK;
						} else {
							pixels[y * size + x] = Color.WHITE;
						}
					}
				}
				// RGB_565 is enough because the pixels are only pure black or pure white.
				Bitmap image = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
				image.setPixels(pixels, 0, size, 0, 0, size, size);
				return image;
			}
		} catch (Exception ex) {
			Log.e(tag, "Generate host connection image failed", ex);
		}
		return null;
	}

	/**
	 * Delegates to the most recently constructed service instance, if there is one.
	 */
	public static String getHostConnectionUrl() {
		SyntrolService host = SyntrolService.getInstance();
		if (host != null) {
			return host.getConnectionUrl();
		}
		return null;
	}

	/**
	 * The ID is the service's random UUID, which is generated again each time a service object is
	 * created.
	 */
	public static String getHostID() {
		SyntrolService host = SyntrolService.getInstance();
		if (host != null) {
			return host.getClientID();
		}
		return null;
	}

	public static void onDestory() {
		// The action string "destory" must match the one SyntrolService compares against, which
		// closes the connection.
		Intent intent = new Intent(Syntrol.getInstance().context, SyntrolService.class);
		intent.setAction("destory");
		Syntrol.getInstance().context.startService(intent);
	}

	public static void onPause() {
		Intent intent = new Intent(Syntrol.getInstance().context, SyntrolService.class);
		intent.setAction("pause");
		Syntrol.getInstance().context.startService(intent);
	}

	public static void onResume() {
		Intent intent = new Intent(Syntrol.getInstance().context, SyntrolService.class);
		intent.setAction("resume");
		Syntrol.getInstance().context.startService(intent);
	}

	public static void prepareResourceB64(String key, String data) {
		Intent intent = new Intent(Syntrol.getInstance().context, SyntrolService.class);
		intent.setAction("prepareResourceB64");
		intent.putExtra("key", key);
		intent.putExtra("data", data);
		Syntrol.getInstance().context.startService(intent);
	}

	/**
	 * The JSON arguments travel as strings because intent extras hold strings, and the service
	 * parses them back. A non-null ctrlerID makes the service choose the overload that takes a
	 * controller ID.
	 */
	public static void scene(String ctrlerID, String scene, JSONArray ctrlers, JSONObject env) {
		Intent intent = new Intent(Syntrol.getInstance().context, SyntrolService.class);
		intent.setAction("scene");
		intent.putExtra("ctrlerID", ctrlerID);
		intent.putExtra("scene", scene);
		intent.putExtra("ctrlers", ctrlers.toString());
		intent.putExtra("env", env.toString());
		Syntrol.getInstance().context.startService(intent);
	}

	/**
	 * No ctrlerID extra is set, so the service reads it as null and calls the overload without a
	 * controller ID.
	 */
	public static void scene(String scene, JSONArray ctrlers, JSONObject env) {
		Intent intent = new Intent(Syntrol.getInstance().context, SyntrolService.class);
		intent.setAction("scene");
		intent.putExtra("scene", scene);
		intent.putExtra("ctrlers", ctrlers.toString());
		intent.putExtra("env", env.toString());
		Syntrol.getInstance().context.startService(intent);
	}

	public static void setListener(SyntrolListener listener) {
		Syntrol.getInstance().listener = listener;
	}

	public static void start(Context context) {
		// The context is stored before the intent is sent, so later calls can build intents with
		// it.
		Syntrol.getInstance().context = context;
		Intent intent = new Intent(context, SyntrolService.class);
		intent.setAction("start");
		context.startService(intent);
	}

	/**
	 * The clientID is passed through unchanged to the connection's unregister call.
	 */
	public static void unregister(String clientID) {
		Intent intent = new Intent(Syntrol.getInstance().context, SyntrolService.class);
		intent.setAction("unregister");
		intent.putExtra("clientID", clientID);
		Syntrol.getInstance().context.startService(intent);
	}

}
