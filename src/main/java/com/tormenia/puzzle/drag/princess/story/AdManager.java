package com.tormenia.puzzle.drag.princess.story;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdView;

/**
 * Stand-in for the ad network, which cannot be had here: one banner view that shows no ad, and an
 * interstitial that is ready once loaded and closes as soon as it is shown.
 */
public class AdManager {
	static final String AD_PLACEMENT = "game_end";
	private static AdManager instance;
	private AdView banner;
	private boolean interstitialReady;

	public interface CloseListener {
		void onClose();
	}

	public static AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public AdView getBanner(Activity activity) {
		if (banner == null) {
			banner = new AdView(activity.getApplicationContext());
		}
		return banner;
	}

	public void loadInterstitial(Activity activity, String placement) {
		interstitialReady = true;
	}

	public boolean isInterstitialReady() {
		return interstitialReady;
	}

	public void showInterstitial(CloseListener listener) {
		interstitialReady = false;
		listener.onClose();
	}
}
