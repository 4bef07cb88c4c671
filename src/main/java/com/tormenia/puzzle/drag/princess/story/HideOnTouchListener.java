/*
 * Hides the given image on any touch after stopping its animation, and returns false so the touch
 * stays unconsumed.
 */
package com.tormenia.puzzle.drag.princess.story;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class HideOnTouchListener implements View.OnTouchListener {
	final ImageView imageView;
	final GameActivity activity;

	HideOnTouchListener(GameActivity activity, ImageView view) {
		this.activity = activity;
		this.imageView = view;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		imageView.clearAnimation();
		imageView.setVisibility(View.INVISIBLE);
		return false;
	}
	
}
