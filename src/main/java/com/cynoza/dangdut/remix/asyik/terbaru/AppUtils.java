package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.Context;

/**
 * Small app-wide look-ups for the audio screens.
 */
public final class AppUtils {

	private AppUtils() {
	}

	/**
	 * @return The theme's accent colour (R.attr.colorAccent).
	 */
	public static int getAccentColor(Context context) {
		return ThemeUtils.resolveColor(context, R.attr.colorAccent);
	}

	/**
	 * The text shown when nothing is playing: the app's name. The accent colour plays no part in
	 * the plain text.
	 */
	public static String getAppName(Context context, int accentColor) {
		// Uses the application label; accentColor is ignored, so every value gives the same text.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}
}
