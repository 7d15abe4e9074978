/*
 * Follows Audio239577's refresh, and its list across the screen being destroyed and rebuilt, by
 * recording the actions of the intents the screen sends its playlist manager. runManager strips
 * the common action prefix so tests compare short names such as LOAD, EXPAND and SAVE. It runs
 * each intent on a new manager built from it and idles the main looper after every intent. A real
 * AudioService is bound before each test so the screen has a service to connect to.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ProgressBar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** Audio239577's refresh, run through its playlist manager, and its list across leaving and coming back. */
@RunWith(RobolectricTestRunner.class)
public class Audio239577Test {

	/**
	 * Removed from each recorded action with replace; an action lacking it would be kept whole.
	 */
	private static final String ACTION = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.action.";

	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void bindAudioService() {
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		app.setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), service.onBind(new Intent()));
	}

	/** Runs the manager on each intent the screen started, as its worker thread would; returns their actions. */
	private List<String> runManager() {
		List<String> actions = new ArrayList<>();
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			if (Audio239577_PlaylistManager.class.getName().equals(intent.getComponent().getClassName())) {
				// Each action is recorded before it is handled, so the list follows the order the
				// intents were sent in.
				actions.add(intent.getAction().replace(ACTION, ""));
				Robolectric.buildService(Audio239577_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
			}
			// Intents for other components are taken off the queue without being run.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return actions;
	}

	private static MenuItem refreshItem(Audio239577 screen) {
		return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
	}

	private static List<String> rows(Audio239577 screen) {
		PlaylistAdapter adapter = (PlaylistAdapter) ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			titles.add(adapter.getItem(i).title);
		}
		return titles;
	}

	@Test
	public void refreshExpandsWithSpinnerAndListSurvivesLeaving() {
		ActivityController<Audio239577> first = Robolectric.buildActivity(Audio239577.class).setup();
		// No saved list yet: the manager finds no file and the screen has it expanded.
		assertEquals(Arrays.asList("LOAD", "EXPAND"), runManager());
		Audio239577 screen = first.get();

		screen.onOptionsItemSelected(refreshItem(screen));
		// While the refresh runs, the item's action view is a progress bar. It is expected to be
		// cleared to null once the manager has answered.
		assertTrue(MenuItemCompat.getActionView(refreshItem(screen)) instanceof ProgressBar);
		// A refresh sends only EXPAND, with no LOAD first.
		assertEquals(Arrays.asList("EXPAND"), runManager());
		assertNull(MenuItemCompat.getActionView(refreshItem(screen)));
		// The playlist entry (more.m3u) is expanded into its track.
		List<String> expanded = Arrays.asList("Track 1", "Track 2", "Track 3");
		assertEquals(expanded, rows(screen));

		first.pause().stop().destroy();
		// Destroying the screen sends exactly one SAVE.
		assertEquals(Arrays.asList("SAVE"), runManager());
		ActivityController<Audio239577> second = Robolectric.buildActivity(Audio239577.class).setup();
		// The recreated screen loads the saved list instead of expanding again.
		assertEquals(Arrays.asList("LOAD", "SAVE"), runManager());
		assertEquals(expanded, rows(second.get()));
	}
}
