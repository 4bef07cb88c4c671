package com.tormenia.puzzle.drag.princess.story;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Holds the current context and tells the screen's size.
 */
public class AppSettings {
	private static final AppSettings instance = new AppSettings();
	private Context context;

	public static AppSettings getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	// The screen's height in points, 72 to the inch.
	public float getHeightPt() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels * 72 / metrics.ydpi;
	}
}
