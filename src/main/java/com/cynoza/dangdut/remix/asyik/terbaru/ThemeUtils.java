package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Reads colours and themes from theme attributes.
 */
public final class ThemeUtils {

	private ThemeUtils() {
	}

	/**
	 * @return The colour of a theme attribute of the context's theme, e.g. R.attr.colorPrimary.
	 */
	public static int resolveColor(Context context, int attr) {
		// One attribute asked for, so it sits at index 0; the array is recycled in finally.
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { attr });
		try {
			// Black when the theme leaves the attribute unset.
			return a.getColor(0, Color.BLACK);
		} finally {
			a.recycle();
		}
	}

	/**
	 * @return The resource id of the theme or style an attribute names, or 0 if there is none.
	 */
	public static int themeResId(Context context, int attr) {
		TypedValue value = new TypedValue();
		// resolveRefs true follows references, so resourceId is the final theme's id; an attribute
		// the theme lacks gives false and so 0.
		if (context.getTheme().resolveAttribute(attr, value, true)) {
			return value.resourceId;
		}
		return 0;
	}

	/**
	 * @return A new theme built from the given theme resource.
	 */
	public static Resources.Theme themeOf(Context context, int themeResId) {
		Resources.Theme theme = context.getResources().newTheme();
		// newTheme starts empty, so the result holds only this style and what it inherits.
		theme.applyStyle(themeResId, true);
		return theme;
	}

	/**
	 * @return The primary text colour of the theme, used for the active toolbar icons.
	 */
	public static int colorFromTheme(Resources.Theme theme) {
		TypedArray a = theme.obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
		try {
			return a.getColor(0, Color.WHITE);
		} finally {
			a.recycle();
		}
	}

	/**
	 * @return The active colour faded by the theme's disabled alpha, used for inactive icons.
	 */
	public static int blendColor(Resources.Theme theme, int activeColor) {
		TypedArray a = theme.obtainStyledAttributes(new int[] { android.R.attr.disabledAlpha });
		float alpha;
		try {
			// Half when the theme sets no disabledAlpha.
			alpha = a.getFloat(0, 0.5f);
		} finally {
			a.recycle();
		}
		// Only alpha is scaled. For example, 0xFFFFFFFF at 0.5 gives round(127.5) = 128, so
		// 0x80FFFFFF.
		return Color.argb(Math.round(Color.alpha(activeColor) * alpha), Color.red(activeColor),
				Color.green(activeColor), Color.blue(activeColor));
	}
}
