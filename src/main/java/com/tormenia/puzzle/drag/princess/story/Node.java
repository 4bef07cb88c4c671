package com.tormenia.puzzle.drag.princess.story;

import android.graphics.Bitmap;

/**
 * One tile: its part of the image, its home index and the board cell it sits in now.
 */
public class Node {
	final Bitmap bitmap;
	final int home;
	int position;

	Node(Bitmap bitmap, int home) {
		this.bitmap = bitmap;
		this.home = home;
		this.position = home;
	}

	public int getPosition() {
		return position;
	}
}
