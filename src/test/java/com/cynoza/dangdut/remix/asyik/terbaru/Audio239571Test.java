/*
 * Exercises the Audio239571 screen with one playlist manager and one AudioService per test
 * instance, both built up front, with the service bound before each test. runManager drains the
 * started-service queue. It sends manager intents to onHandleIntent and every other intent to the
 * service's onStartCommand, idling the main looper between them so replies reach the screen. The
 * tests cover four things: the first load expanding and saving the track list; the track-info
 * dialog fed from Robolectric's metadata retriever; a reopened screen picking up the track the
 * service moved on to while it was closed; and the controls the screen keeps hidden.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The Audio239571 screen with its playlist manager and AudioService. */
@RunWith(RobolectricTestRunner.class)
public class Audio239571Test {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Audio239571_PlaylistManager manager = Robolectric.buildService(Audio239571_PlaylistManager.class).create().get();
	private final AudioService service = Robolectric.buildService(AudioService.class).create().get();

	/** Runs the manager and the service on the intents the screen sent them, as the system would. */
	private void runManager() {
		// Idling before the queue is read lets work posted by setup or a click start its services
		// first.
		ShadowLooper.idleMainLooper();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (Audio239571_PlaylistManager.class.getName().equals(intent.getComponent().getClassName())) {
				manager.onHandleIntent(intent);
			} else {
				service.onStartCommand(intent, 0, 1);
			}
			ShadowLooper.idleMainLooper();
		}
	}

	@Before
	public void bindService() {
		// The binder is registered before any screen starts, so the screen's bindService connects
		// to this service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheTracksAndTrackInfoEndsInTheInfoDialog() throws Exception {
		// The screen opens the asset's descriptor itself: every descriptor stands for track 1.
		DataSource.setFileDescriptorTransform((fd, offset) -> "track1");
		// These tags are stored under the same "track1" key the transform returns, so the
		// retriever finds them whatever descriptor it is given. No title tag is added; the dialog
		// is still expected to show "Track 1", the row's title.
		ShadowMediaMetadataRetriever.addMetadata("track1", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Rhoma Irama");
		ShadowMediaMetadataRetriever.addMetadata("track1", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Soneta");
		ShadowMediaMetadataRetriever.addMetadata("track1", MediaMetadataRetriever.METADATA_KEY_YEAR, "1978");

		Audio239571 activity = Robolectric.buildActivity(Audio239571.class).setup().get();
		// No saved playlist yet: the load fails, the screen has the arrays expanded and saved.
		runManager();
		// The status is read statically from the application context after the manager has handled
		// every queued intent.
		assertEquals(PlaylistStatus.SAVED, Audio239571_PlaylistManager.getStatus(app));
		assertEquals(3, activity.playlistView.getChildCount());
		assertEquals("Track 1", text(activity.playlistView.getChildAt(0), R.id.row_title));
		assertEquals("Track 3", text(activity.playlistView.getChildAt(2), R.id.row_title));

		// Track info from the first row's context menu.
		assertTrue(activity.playlistView.getChildAt(0).performLongClick());
		// The long click opens an AlertDialog list; clicking position 0 (with a null view) picks
		// its first entry, track info.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		menu.getListView().performItemClick(null, 0, 0);
		// Waits up to 10 seconds for the screen's track-info task and throws if it has not
		// finished. Idling afterwards lets its result show the info dialog.
		activity.trackInfoTask.get(10, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();

		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Track 1", text(info.getWindow().getDecorView(), R.id.title_text));
		assertEquals("Rhoma Irama", text(info.getWindow().getDecorView(), R.id.artist_text));
		assertEquals("Soneta", text(info.getWindow().getDecorView(), R.id.album_text));
		assertEquals("1978", text(info.getWindow().getDecorView(), R.id.year_text));
		assertEquals("Placeholder tone 1", text(info.getWindow().getDecorView(), R.id.description_text));
		// The shoutcast line must be hidden for this track.
		assertEquals(View.GONE, info.findViewById(R.id.shoutcast_line).getVisibility());
	}

	@Test
	public void reopenedScreenMarksAndResumesTheTrackTheServiceWentOnTo() {
		// A 3000 ms length lets the test end Track 2 by advancing the looper 3000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ActivityController<Audio239571> screen = Robolectric.buildActivity(Audio239571.class).setup();
		runManager();
		// Child 1 is Track 2.
		screen.get().playlistView.getChildAt(1).performClick();
		runManager();
		// Back; Track 2 ends while the screen is closed and Track 3 plays.
		screen.pause().stop().destroy();
		runManager();
		// The service is still running with no screen bound, so Track 2 ends here and the service
		// is expected to go on to Track 3 by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals("Track 3", service.getTitle());

		// The new screen binds to the same service instance registered in @Before.
		Audio239571 activity = Robolectric.buildActivity(Audio239571.class).setup().get();
		runManager();
		assertTrue(activity.playlistView.getChildAt(2).isActivated());
		// Pausing and then playing must resume Track 3 rather than start the list over.
		activity.findViewById(R.id.pause).performClick();
		runManager();
		activity.findViewById(R.id.play).performClick();
		runManager();
		assertTrue(service.isPlaying());
		assertEquals("Track 3", service.getTitle());
	}

	@Test
	public void controlsItDoesNotWorkAreHidden() {
		Audio239571 activity = Robolectric.buildActivity(Audio239571.class).setup().get();
		// These seven controls must all be GONE straight after setup, before any service intent is
		// run.
		for (int id : new int[] {R.id.prev, R.id.next, R.id.indicator_shuffle, R.id.indicator_repeat, R.id.seekbar, R.id.time_current, R.id.time_total}) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
	}
}
