/*
 * Reads and writes one sound flag in the private settings preferences and applies it to a screen;
 * it also holds the asset folder names and the file extension of the puzzle images.
 */
package com.tormenia.puzzle.drag.princess.story;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.widget.LinearLayout;

/**
 * The sound setting, kept in shared preferences, and where the puzzle images lie in the assets.
 */
public class SoundSettings {
	static final String IMAGE_PATH = "images";
	static final String FALLBACK_IMAGE_PATH = "images_fallback";
	static final String IMAGE_EXTENSION = "png";
	private static final String PREFERENCES = "settings";
	private static final String SOUND_ON = "sound_on";

	public static boolean isSoundOn(Context context) {
		// Sound counts as on until it is first turned off.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(SOUND_ON, true);
	}

	public static void setSoundOn(Context context, boolean value) {
		// apply writes to disk in the background; the new value can be read at once.
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(SOUND_ON, value).apply();
	}

	public static void setupLayout(LinearLayout layout, Activity activity) {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Only this layout's own click sound follows the setting; the volume keys act on the music
		// stream.
		layout.setSoundEffectsEnabled(isSoundOn(activity));
	}
}
