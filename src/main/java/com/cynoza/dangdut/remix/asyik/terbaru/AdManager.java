package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt: shows no ad and leaves the
 * R.id.contentAdLayout container empty.
 */
public final class AdManager {

	/**
	 * All four hooks have empty bodies, so callers may invoke them in any order.
	 */
	static void attach(Activity activity, LinearLayout container) {
	}

	static void refresh() {
	}

	static void onActivityStopped(Activity activity) {
	}

	static void onInterstitialFinished() {
	}
}
