/*
 * Starts MainActivity and checks that its list holds nine entries, with the Audio239572 screen
 * title at position 3, and that clicking that entry starts the Audio239572 activity.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void listsEntriesAndOpensTheChosenScreen() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(9, list.getAdapter().getCount());
		assertEquals(activity.getString(R.string.Audio239572_activity_title), list.getAdapter().getItem(3));

		list.performItemClick(null, 3, 3);
		// The click only records the started intent, and this call returns that intent so its
		// component can be checked.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getPackageName() + ".Audio239572", started.getComponent().getClassName());
	}
}
