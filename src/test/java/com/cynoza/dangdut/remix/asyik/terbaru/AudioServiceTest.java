/*
 * Drives AudioService and SoundboardService under Robolectric by handing intents straight to
 * onStartCommand, then checks the state broadcasts, notifications, position and playlist index
 * they leave behind. Every test builds its service through start with the three-track Audio239569
 * playlist, start index 0 and autoplay off. The media shadow makes every source a 3000 ms track
 * that prepares at once. Time moves only when the main looper is idled, so positions and
 * completions change only inside play or send. Broadcasts are read back from the application
 * shadow, which keeps every one sent during the test.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

	/**
	 * Package prefix that the tests build the service's action, extra and broadcast names from.
	 */
	private static final String P = "com.cynoza.dangdut.remix.asyik.terbaru";
	/**
	 * Length every fake source reports, in milliseconds; idling for this long lets a playing track
	 * complete.
	 */
	private static final int TRACK_MS = 3000;

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUpMedia() {
		// Every data source is a 3 s sound that prepares at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
	}

	/** Audio239569's tracks: two asset tracks and an unexpanded playlist file. */
	private Playlist playlist() {
		Playlist.Builder builder = new Playlist.Builder(context);
		builder.id = "Audio239569/playlist_721756_671315_239569";
		// The id names the playlist, and the builder reads four parallel resource arrays; the
		// tests rely on indexes 0 and 1 being asset tracks and index 2 being an unexpanded
		// playlist file.
		return builder.withTracks(context, R.array.Audio239569_track_files, R.array.Audio239569_track_titles,
				R.array.Audio239569_track_descriptions, R.array.Audio239569_track_types).build();
	}

	/**
	 * Creates the service without an intent, so the playlist, start index and autoplay flag are
	 * set directly; with autoplay off, the tests start playback themselves with a play action.
	 */
	private static <T extends AudioService> T start(Class<T> type, Playlist playlist) {
		T service = Robolectric.buildService(type).create().get();
		service.setPlaylist(playlist);
		service.startIndex = 0;
		service.setAutoplay(false);
		return service;
	}

	/**
	 * Delivers one action for a track index with player type 0, then idles the main looper so
	 * posted work such as preparation and state broadcasts runs before the caller asserts; the
	 * clock does not move.
	 */
	private void send(AudioService service, String action, int trackIndex) {
		Intent intent = new Intent(action, null, context, service.getClass());
		intent.putExtra(P + ".extra.TRACK_INDEX", trackIndex);
		intent.putExtra(P + ".extra.PLAYER_TYPE", 0);
		service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Keeps only broadcasts of one name, in the order they were sent; the record is never cleared
	 * here, so later asserts see the whole history.
	 */
	private List<Intent> broadcasts(String name) {
		List<Intent> found = new ArrayList<>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ((P + ".broadcast." + name).equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	private List<String> states() {
		List<String> states = new ArrayList<>();
		for (Intent intent : broadcasts("STATE_CHANGED")) {
			states.add(intent.getStringExtra(P + ".extra.STATE"));
		}
		return states;
	}

	/**
	 * Advances the main looper clock by ms and runs whatever falls due, which is how playback
	 * progresses and a track completes; play(0) only runs pending work.
	 */
	private static void play(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playsAnAssetTrackAndPausesResumesAndStops() {
		Playlist playlist = playlist();
		AudioService service = start(AudioService.class, playlist);

		send(service, service.getPlayAction(), 1);
		// Both states come from one send because the fake source prepares immediately.
		assertEquals("[Preparing, Playing]", states().toString());
		Intent preparing = broadcasts("STATE_CHANGED").get(0);
		AudioItem item = preparing.getParcelableExtra(P + ".extra.CURRENT_ITEM");
		assertTrue(item.isSameAs(playlist.getItem(1)));
		assertEquals("Audio239569/track2.wav", item.uri);
		assertEquals("Track 2", broadcasts("NOW_PLAYING_TEXT_CHANGED").get(0).getStringExtra(P + ".extra.NOW_PLAYING_TEXT"));
		assertEquals(TRACK_MS, service.getDuration());
		assertFalse(service.isStreaming());
		// A playing track has exactly one notification posted.
		assertTrue(shadowOf(context.getSystemService(android.app.NotificationManager.class)).size() == 1);

		play(1000);
		send(service, service.getPauseAction(), 1);
		assertTrue(service.isPaused());
		assertEquals(AudioService.PlaybackState.Paused, playlist.playbackState);
		int position = service.getPosition();
		// The clock moves 1000 ms, but a paused player keeps the same position.
		play(1000);
		assertEquals(position, service.getPosition());

		// Play on the paused track resumes it rather than starting again.
		send(service, service.getPlayAction(), 1);
		assertTrue(service.isPlaying());
		assertEquals(position, service.getPosition());

		send(service, service.getStopAction(), 1);
		// states() returns the full history, so the stop shows up as the fifth entry, after the
		// resume.
		assertEquals("[Preparing, Playing, Paused, Playing, Stopped]", states().toString());
		assertFalse(service.hasTrack());
		// -1 is the position reported once no track is loaded.
		assertEquals(-1, service.getPosition());
		assertEquals(0, shadowOf(context.getSystemService(android.app.NotificationManager.class)).size());
	}

	@Test
	public void completionFollowsTheRepeatMode() {
		Playlist playlist = playlist();
		AudioService service = start(AudioService.class, playlist);

		// OFF: track 1 goes on to track 2; after it only the unplayable playlist file is left.
		send(service, service.getPlayAction(), 0);
		// One full track length completes index 0, and the service moves on to index 1.
		play(TRACK_MS);
		assertEquals(1, playlist.getCurrentIndex());
		assertTrue(service.getCurrentItem().isSameAs(playlist.getItem(1)));
		assertTrue(service.isPlaying());
		play(TRACK_MS);
		// Completing index 1 stops playback, because the only track left is the unexpanded
		// playlist file at index 2.
		assertTrue(service.isStopped());

		// ALL_TRACKS: from the last playable track round to the first.
		service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
		send(service, service.getPlayAction(), 1);
		play(TRACK_MS);
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());

		// ONE_TRACK: the same track again.
		service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
		// Another 3000 ms completes track 0, which restarts, so the position is back at 0.
		play(TRACK_MS);
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());
		assertEquals(0, service.getPosition());
	}

	@Test
	public void aSourceThatFailsIsReportedAsAnError() {
		String url = "file:///nowhere/missing.mp3";
		// The shadow throws when this source is set, so the URL action fails and the failure has
		// to come back as an ERROR broadcast.
		ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("missing"));
		AudioService service = start(AudioService.class, playlist());

		// The URL action carries the address as the intent data, not as a track index.
		Intent intent = new Intent(P + ".audio.action.URL", Uri.parse(url), context, AudioService.class);
		service.onStartCommand(intent, 0, 1);

		assertTrue(service.isStopped());
		assertEquals("Unable to play " + url, broadcasts("ERROR").get(0).getStringExtra(P + ".extra.ERROR_MESSAGE"));
	}

	@Test
	public void theUrlActionStreamsTheAddress() {
		String url = "http://localhost/stream.mp3";
		AudioService audio = start(AudioService.class, playlist());
		SoundboardService soundboard = start(SoundboardService.class, playlist());

		audio.onStartCommand(new Intent(P + ".audio.action.URL", Uri.parse(url), context, AudioService.class), 0, 1);
		soundboard.onStartCommand(new Intent(P + ".soundboard.action.URL", Uri.parse(url), context, SoundboardService.class), 0, 1);
		// Runs the posted preparation for both services without moving the clock.
		play(0);

		for (AudioService service : new AudioService[] {audio, soundboard}) {
			assertTrue(service.isPlaying());
			assertTrue(service.isStreaming());
			// For a streamed address, the title is the URL itself.
			assertEquals(url, service.getTitle());
		}
	}

	@Test
	public void soundboardNotificationGoesOnceNothingPlays() {
		SoundboardService service = start(SoundboardService.class, playlist());
		ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));

		send(service, service.getPlayAction(), 0);
		assertEquals("Track 1 (playing)", shadowOf(notifications.getNotification(2)).getContentText());
		send(service, service.getPauseAction(), 0);
		assertNull(notifications.getNotification(2));

		send(service, service.getPlayAction(), 1);
		play(TRACK_MS);
		assertTrue(service.isStopped());
		assertNull(notifications.getNotification(2));
	}

	@Test
	public void soundboardPlayOnAPlayingSoundSeeksBackToTheStart() {
		Playlist playlist = playlist();
		SoundboardService service = start(SoundboardService.class, playlist);

		send(service, service.getPlayAction(), 0);
		play(2000);
		assertEquals(2000, service.getPosition());

		send(service, service.getPlayAction(), 0);
		assertTrue(service.isPlaying());
		assertEquals(0, service.getPosition());
		assertEquals(0, playlist.getCurrentIndex());
	}
}
