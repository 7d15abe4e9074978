/*
 * Opens PodcastPreferences and checks its toolbar title, and that STREAM is the default play mode
 * and the checked row. It then checks that clicking the DOWNLOAD row stores DOWNLOAD as the
 * default and that the home menu item finishes the activity.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

	@Test
	public void chosenPlayModeIsReadBackAndUpFinishes() {
		PodcastPreferences activity = Robolectric.setupActivity(PodcastPreferences.class);
		assertEquals(activity.getString(R.string.options_menu_preferences), activity.toolbar.getTitle());
		assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(activity));

		ListView list = (ListView) activity.findViewById(R.id.podcast_pref_content).findViewById(R.id.play_mode_list);
		// Rows are in PlayMode ordinal order, so an ordinal is also the list position.
		assertEquals(PlayMode.STREAM.ordinal(), list.getCheckedItemPosition());
		list.performItemClick(null, PlayMode.DOWNLOAD.ordinal(), 0);
		// The click alone changes the value read back, with no separate save step.
		assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(activity));

		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(activity.isFinishing());
	}
}
