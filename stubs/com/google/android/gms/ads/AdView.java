package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view, which cannot be had here: a plain view that shows no ad.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}
}
