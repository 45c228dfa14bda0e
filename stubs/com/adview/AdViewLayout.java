package com.adview;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the AdView ad SDK's banner layout: an ad service is not rebuilt, so this view
 * group takes the SDK key and shows nothing.
 */
public class AdViewLayout extends LinearLayout {

	/**
	 * The key is ignored here, whereas the real AdView layout uses it to request ads.
	 */
	public AdViewLayout(Activity context, String keyAdView) {
		super(context);
	}
}
