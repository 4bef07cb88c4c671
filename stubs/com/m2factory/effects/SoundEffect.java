package com.m2factory.effects;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Stand-in for the effects library's sound effect: plays a raw resource once, or looping.
 */
public class SoundEffect {
	public static final int TYPE_CLICK = 1;
	private final Context context;
	private final boolean loop;
	private final int resId;

	public SoundEffect(Context context, boolean loop, int type, int resId) {
		this.context = context;
		this.loop = loop;
		this.resId = resId;
	}

	public void play() {
		MediaPlayer player = MediaPlayer.create(context, resId);
		if (player == null) {
			return;
		}
		player.setLooping(loop);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				mediaPlayer.release();
			}
		});
		player.start();
	}
}
