/*
 * Builds a frame with a centred image view for the QR code, keeps itself in a static context,
 * calls NativeCalls.init, and then checks whether a controller is registered. checkRuulai and
 * onShowAds can be called from other threads and post their work to the UI thread. Pause, resume
 * and destroy are passed on to Syntrol.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seltatro.syntrol.Syntrol;

/**
 * The game screen. The engine draws the game; this activity shows the connect QR code over it
 * while no phone controller is registered.
 */
public class AppActivity extends Activity {
	private static final int QRCODE_SIZE = 256;
	/**
	 * Static so other code can reach the latest instance; each onCreate overwrites it.
	 */
	private static Context context;
	private ImageView connectImage;

	public static Context getContext() {
		return context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		FrameLayout game = new FrameLayout(this);
		connectImage = new ImageView(this);
		// The image is 256 px square, the same size as the QR bitmap it is given, so the code is
		// shown at its own size.
		game.addView(connectImage, new FrameLayout.LayoutParams(QRCODE_SIZE, QRCODE_SIZE, Gravity.CENTER));
		setContentView(game);
		NativeCalls.init();
		// Called after the content view is set, because the posted check uses connectImage.
		checkRuulai();
	}

	/**
	 * Shows the connect QR code while no controller is registered. Called from any thread.
	 */
	public void checkRuulai() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (SyntrolSDK.instance().hasRegistered()) {
					connectImage.setVisibility(View.GONE);
				} else {
					// A new QR bitmap is built on every check that finds no registered controller.
					connectImage.setImageBitmap(Syntrol.getHostConnectionImage(QRCODE_SIZE));
					connectImage.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void onQuitRequest() {
		finish();
	}

	public void onShowAds() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The promo list from NativeCalls becomes the message; OK, which has a null
				// listener, just dismisses the dialog.
				new AlertDialog.Builder(AppActivity.this).setMessage(NativeCalls.promoAppList())
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		Syntrol.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Syntrol.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Syntrol.onDestory();
	}
}
