/*
 * Drives the Audio239569 screen under Robolectric against a real AudioService and one playlist
 * manager instance per test. Each test sets every media length to 3000 ms, binds the service,
 * starts the screen, and after each user action calls runServices. runServices sends the queued
 * service intents by class name: manager intents go to onHandleIntent and all others go to the
 * AudioService's onStartCommand. The first test follows a row tap through to playback and then the
 * pause button. The second lets the last track run out and checks that play starts over at the
 * first track.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Audio239569 as a user meets it: the track list, and a tap on a row that plays the track. */
@RunWith(RobolectricTestRunner.class)
public class Audio239569Test {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own manager.
	 */
	private final Audio239569_PlaylistManager manager = Robolectric.buildService(Audio239569_PlaylistManager.class).create().get();
	private AudioService service;
	/**
	 * Holds the last dispatched intent whose action equals the service's play action, so a test
	 * can read the extras the screen sent with it. It stays null until such an intent passes
	 * through runServices.
	 */
	private Intent playIntent;

	/** Hands the intents the screen started to the services, as the system would. */
	private void runServices() {
		// Idling before the queue is read runs work the screen posted to the main looper, so any
		// services started from there are queued too.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		// Handling one intent may start more. The idle at the end of each pass lets those reach
		// the queue, and the loop picks them up until the queue is empty.
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			if (next.getComponent().getClassName().equals(Audio239569_PlaylistManager.class.getName())) {
				manager.onHandleIntent(next);
			} else {
				// service must be assigned before this runs; both tests set it before the screen
				// starts.
				if (service.getPlayAction().equals(next.getAction())) {
					playIntent = next;
				}
				service.onStartCommand(next, 0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static int visibility(Audio239569 activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void tapOnARowPlaysThatTrackThroughTheService() {
		// Every data source reports a 3000 ms duration, so advancing the looper by 3000 ms lets a
		// track end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		// bindService for AudioService's component gets this service's binder, so the screen and
		// the test share one service object.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(new Intent()));
		Audio239569 activity = Robolectric.setupActivity(Audio239569.class);
		runServices();

		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
		assertEquals(3, list.getChildCount());
		TextView title = (TextView) activity.findViewById(R.id.track_title);
		assertEquals(activity.getString(R.string.no_track), title.getText().toString());
		assertEquals(View.VISIBLE, visibility(activity, R.id.play));
		assertEquals(View.GONE, visibility(activity, R.id.pause));

		// Child 1 is the second row, so the following checks expect TRACK_INDEX 1, current index
		// 1, track2.wav and the title "Track 2".
		list.getChildAt(1).performClick();
		runServices();

		PlaylistAdapter adapter = (PlaylistAdapter) list.getAdapter();
		assertEquals(1, playIntent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TRACK_INDEX", -1));
		// assertSame, not assertEquals: the adapter and the service's playlist must hold the very
		// same item object at index 1.
		assertSame(adapter.getItem(1), service.getPlaylist().getItem(1));
		assertEquals(1, service.getPlaylist().getCurrentIndex());
		assertEquals(AudioService.PlaybackState.Playing, service.getPlaybackState());
		assertEquals("Audio239569/track2.wav", service.getCurrentItem().uri);
		assertEquals("Track 2", title.getText().toString());
		assertEquals(View.GONE, visibility(activity, R.id.play));
		assertEquals(View.VISIBLE, visibility(activity, R.id.pause));

		activity.findViewById(R.id.pause).performClick();
		runServices();

		assertEquals(AudioService.PlaybackState.Paused, service.getPlaybackState());
		assertEquals(View.VISIBLE, visibility(activity, R.id.play));
		assertEquals(View.GONE, visibility(activity, R.id.pause));
	}

	@Test
	public void playAfterTheListHasPlayedToItsEndStartsAgainAtTheFirstTrack() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(new Intent()));
		Audio239569 activity = Robolectric.setupActivity(Audio239569.class);
		runServices();
		((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(2).performClick();
		runServices();
		// Row 2 is the last of the three tracks. Advancing by its 3000 ms length ends it, and with
		// no later track the service is expected to stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(AudioService.PlaybackState.Stopped, service.getPlaybackState());

		// With the list played to its end, play is expected to start at index 0, the track titled
		// "Track 1".
		activity.findViewById(R.id.play).performClick();
		runServices();

		assertEquals(AudioService.PlaybackState.Playing, service.getPlaybackState());
		assertEquals("Track 1", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
	}
}
