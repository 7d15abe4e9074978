package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Store links for the store entries; this build is for plain Google Play. */
public final class MarketLinks {

	static boolean isAmazonStore() {
		return false;
	}

	static boolean isOtherStore() {
		return false;
	}

	/** The id parameter of a Play path such as "details?id=…"; "" when there is none. */
	static String extractPackageName(String marketLink) {
		String id = Uri.parse("market://" + marketLink).getQueryParameter("id");
		return id != null ? id : "";
	}

	/** The link for another store; this build has none, so null. */
	static String getStoreLink(Context context, String marketLink) {
		return null;
	}

	/** Opens uri, or webLink when no app handles uri. */
	static void openLink(Context context, String uri, String webLink) {
		try {
			// Only a missing handler for uri falls back. If webLink also has no handler, its
			// ActivityNotFoundException propagates.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (ActivityNotFoundException e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)));
		}
	}
}
