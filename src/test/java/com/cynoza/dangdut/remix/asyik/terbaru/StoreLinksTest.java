/*
 * Checks which address MainActivity opens when list positions 7 and 8 are clicked. Intent
 * resolution is limited to handlers registered here: the web link always has one, and the market
 * link has one only in the first test, where position 7 is expected to open it.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {

	private static final String MARKET = "market://details?id=com.cynoza.dangdut.remix.asyik.terbaru";
	private static final String WEB = "http://play.google.com/store/apps/details?id=com.cynoza.dangdut.remix.asyik.terbaru";

	@Before
	public void resolveOnlyRegisteredApps() {
		// With checkActivities on, starting an activity that has no registered handler fails
		// instead of being recorded.
		shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
		handle(WEB);
	}

	@Test
	public void storeEntryOpensTheStoreApp() {
		handle(MARKET);
		assertEquals(MARKET, clickAndGetUri(7));
	}

	@Test
	public void storeEntryFallsBackToTheWebLink() {
		assertEquals(WEB, clickAndGetUri(8));
	}

	private static void handle(String uri) {
		// Registers a made-up handler for a VIEW intent on exactly this address, so resolving that
		// intent finds an activity.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "store";
		info.activityInfo.name = "store.View";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
	}

	private static String clickAndGetUri(int position) {
		// Each call sets up a fresh activity, then clicks with no view and the position passed as
		// the id too. It returns the data of the first activity started after that.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		((ListView) activity.findViewById(R.id.list)).performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}
}
