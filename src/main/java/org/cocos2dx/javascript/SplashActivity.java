/*
 * The listener is set before start, so the listener is already in place when start runs. start
 * gets the application context, which outlives this short-lived activity. The delay runs on the
 * main looper, and finish removes the splash from the back stack.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.seltatro.mushroomjump.R;
import com.seltatro.syntrol.Syntrol;

/**
 * Starts the phone controller link, then opens the game after 2 s.
 */
public class SplashActivity extends Activity {
	private static Context context;

	public static Context getContext() {
		return context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_splash);
		Syntrol.setListener(SyntrolSDK.instance());
		Syntrol.start(getApplicationContext());
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, AppActivity.class));
				finish();
			}
		}, 2000L);
	}
}
