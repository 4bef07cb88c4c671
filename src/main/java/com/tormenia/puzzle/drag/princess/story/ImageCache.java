package com.tormenia.puzzle.drag.princess.story;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * The bitmaps decoded so far, by image name.
 */
public class ImageCache {
	static Map<String, Bitmap> images = new HashMap<String, Bitmap>();
}
