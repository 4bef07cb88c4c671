/*
 * Shows a progress spinner, locked to portrait when the extra asks, and after 1000 ms sets
 * RESULT_OK and finishes, so a caller that started it for a result gets it back.
 */
package com.tormenia.puzzle.drag.princess.story;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

/**
 * Shows a spinner for about a second before the interstitial, then returns RESULT_OK.
 */
public class WaitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("portraitOrientation", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(new ProgressBar(this));
		// The Handler is bound to the main looper, so the result is set and the activity finished
		// on the UI thread; setResult comes before finish so that the result reaches the caller.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, 1000);
	}
}
