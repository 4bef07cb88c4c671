package com.tormenia.puzzle.drag.princess.story;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from the assets and caches them by name.
 */
public class ImageLoader {

	// Returns null when the asset is missing.
	public static Bitmap loadBitmap(Context context, String path) {
		try {
			InputStream stream = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
			String name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
			ImageCache.images.put(name, bitmap);
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
