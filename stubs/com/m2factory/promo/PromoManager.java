package com.m2factory.promo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the promotion library: opens another game's page in the store.
 */
public class PromoManager {
	private static final PromoManager instance = new PromoManager();

	public static PromoManager getInstance() {
		return instance;
	}

	public void open(Activity activity, String packageName) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}
}
