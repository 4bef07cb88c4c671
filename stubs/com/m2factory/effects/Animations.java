package com.m2factory.effects;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Stand-in for the effects library's animations: runs scale and fade animations on a view.
 */
public class Animations {

	public static void scale(View view, float fromX, float toX, float fromY, float toY, long duration,
			boolean fillAfter, Animation.AnimationListener listener) {
		run(view, new ScaleAnimation(fromX, toX, fromY, toY), duration, fillAfter, listener);
	}

	public static void scaleIn(View view, float fromX, float toX, float fromY, float toY, long duration,
			boolean fillAfter, Animation.AnimationListener listener) {
		run(view, new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f), duration, fillAfter, listener);
	}

	public static void fade(View view, float from, float to, long duration, boolean fillAfter,
			Animation.AnimationListener listener) {
		run(view, new AlphaAnimation(from, to), duration, fillAfter, listener);
	}

	private static void run(View view, Animation animation, long duration, boolean fillAfter,
			Animation.AnimationListener listener) {
		animation.setDuration(duration);
		animation.setFillAfter(fillAfter);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
}
