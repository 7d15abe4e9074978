/*
 * Exercises the playlist manager IntentServices by calling onHandleIntent directly with the action
 * intents their screens send. It then reads back the broadcasts, the status stored in shared
 * preferences and the static playlist each manager holds. The Audio239569 manager is used for an
 * expand, save and load round trip and for a backdated save. The last two tests run the same
 * failure cases on all seven managers. Static playlists outlive a single call, so the tests set
 * them to null or to a fresh playlist before depending on them.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist managers, driven by the intents their screens send. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * Action and broadcast names are scoped by screen, but the extra keys are shared by all
	 * managers.
	 */
	private static final String ACTION = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager.action.";
	private static final String BROADCAST = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager.broadcast.";
	private static final String EXTRA = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.";
	private static final String FILENAME = "Audio239569_playlist.json";

	/**
	 * Every manager that the last two tests run the same cases on.
	 */
	private static final Class<?>[] MANAGERS = {Audio239566_PlaylistManager.class, Audio239569_PlaylistManager.class,
			Audio239571_PlaylistManager.class, Audio239572_PlaylistManager.class, Audio239576_PlaylistManager.class,
			Audio239577_PlaylistManager.class, Audio239579_PlaylistManager.class};

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Created through Robolectric so it has a context, then driven synchronously through
	 * onHandleIntent instead of its worker thread.
	 */
	private final Audio239569_PlaylistManager manager = Robolectric.buildService(Audio239569_PlaylistManager.class).create().get();

	/**
	 * Returns each broadcast action with the prefix stripped, e.g. PLAYLIST_SAVED, then clears the
	 * record so the next call sees only newer broadcasts.
	 */
	private List<String> broadcasts() {
		List<String> actions = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			actions.add(intent.getAction().replace(BROADCAST, ""));
		}
		shadowOf(app).clearBroadcastIntents();
		return actions;
	}

	/**
	 * Sets an AUTOMATIC-expand playlist on the manager and sends EXPAND with the four resource
	 * arrays and SAVE_AFTER_EXPANDING, so one call both expands the playlist and writes FILENAME.
	 */
	private void expandAndSave() {
		Playlist.Builder builder = new Playlist.Builder(app);
		builder.id = "Audio239569/playlist_721756_671315_239569";
		builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
		Audio239569_PlaylistManager.setPlaylist(builder.build());
		Intent intent = new Intent(ACTION + "EXPAND");
		intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio239569_track_files);
		intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio239569_track_titles);
		intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio239569_track_descriptions);
		intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio239569_track_types);
		intent.putExtra(EXTRA + "FILENAME", FILENAME);
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		manager.onHandleIntent(intent);
	}

	/**
	 * Sends LOAD with a one-day maximum age of 86400000 ms and returns only the last recorded
	 * broadcast, which is the load's result; it does not clear the record.
	 */
	private Intent load() {
		Intent intent = new Intent(ACTION + "LOAD");
		intent.putExtra(EXTRA + "FILENAME", FILENAME);
		intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L);
		manager.onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void expandSaveAndLoadRoundTrip() {
		expandAndSave();
		assertEquals(PlaylistStatus.SAVED, Audio239569_PlaylistManager.readStatus(app));
		assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED]", broadcasts().toString());
		Playlist expanded = Audio239569_PlaylistManager.getPlaylist();
		// Expansion yields three tracks, the third being track3.wav.
		assertEquals(3, expanded.size());
		assertEquals("Audio239569/track3.wav", expanded.getUri(2));
		assertEquals("Track 3", expanded.getItem(2).title);

		// Clearing the static playlist leaves the load below as its only source.
		Audio239569_PlaylistManager.setPlaylist(null);
		load();
		assertEquals("[PLAYLIST_LOADED]", broadcasts().toString());
		// A file saved moments earlier is within the one-day limit, so its status is FRESH.
		assertEquals(PlaylistStatus.FRESH, Audio239569_PlaylistManager.readStatus(app));
		Playlist loaded = Audio239569_PlaylistManager.getPlaylist();
		assertTrue(loaded.isSameAs(expanded));
		assertTrue(loaded.hasSameOrder(expanded));
		// The description survives the save and load, not just the uri and title.
		assertEquals("Placeholder tones", loaded.getItem(2).description);
	}

	@Test
	public void staleSavedPlaylistIsNotLoaded() throws Exception {
		expandAndSave();
		Audio239569_PlaylistManager.setPlaylist(null);
		// Backdate the saved file by two days.
		File file = new File(app.getFilesDir(), FILENAME);
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// Subtracting 2 * 86400000 ms makes the file two days old, past the 86400000 ms limit that
		// load passes, so the load reports STALE.
		saved.put("timestamp", saved.getLong("timestamp") - 2 * 86400000L);
		Files.write(file.toPath(), saved.toString().getBytes("UTF-8"));
		Intent notLoaded = load();
		assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", notLoaded.getAction());
		assertEquals("STALE", notLoaded.getStringExtra(EXTRA + "STATUS"));
		// A stale file is not loaded, so the static playlist stays null.
		assertNull(Audio239569_PlaylistManager.getPlaylist());
	}

	/** Runs one intent on a manager as its worker thread would; returns the broadcasts as "ACTION STATUS". */
	private List<String> handle(IntentService manager, Intent intent) throws Exception {
		// onHandleIntent is protected in IntentService, so reflection is used to call it on a
		// manager typed only as IntentService.
		Method onHandleIntent = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(manager, intent);
		List<String> sent = new ArrayList<>();
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			// The regex drops everything up to the last dot, so a PLAYLIST_NOT_LOADED broadcast
			// with status ERROR_LOADING becomes "PLAYLIST_NOT_LOADED ERROR_LOADING"; a broadcast
			// without a status ends in "null".
			sent.add(broadcast.getAction().replaceAll(".*\\.", "") + " " + broadcast.getStringExtra(EXTRA + "STATUS"));
		}
		shadowOf(app).clearBroadcastIntents();
		return sent;
	}

	private String savedStatus(Class<?> manager) {
		// The preferences name is the class name with underscores turned into dots, and STATUS
		// holds the last status as text.
		return app.getSharedPreferences(manager.getName().replace('_', '.'), 0).getString("STATUS", null);
	}

	@Test
	public void unreadableSavedPlaylistEndsInErrorLoading() throws Exception {
		// Text that is not JSON, shared by every manager's LOAD.
		Files.write(new File(app.getFilesDir(), "broken.json").toPath(), "not a playlist".getBytes("UTF-8"));
		for (Class<?> type : MANAGERS) {
			// Screen prefix such as Audio239569, taken from the class name to build that manager's
			// action name.
			String screen = type.getSimpleName().replace("_PlaylistManager", "");
			Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru." + screen + ".PlaylistManager.action.LOAD");
			intent.putExtra(EXTRA + "FILENAME", "broken.json");
			IntentService manager = (IntentService) Robolectric.buildService((Class<IntentService>) type).create().get();
			// The screen name is the assertion message, so a failure names the manager it happened
			// on.
			assertEquals(screen, "[PLAYLIST_NOT_LOADED ERROR_LOADING]", handle(manager, intent).toString());
			assertEquals(screen, "ERROR_LOADING", savedStatus(type));
		}
	}

	@Test
	public void expandQueuedBehindACancelReportsOnlyTheCancel() throws Exception {
		Playlist.Builder builder = new Playlist.Builder(app);
		builder.id = "playlist";
		Playlist playlist = builder.build();
		// Each manager's static setter that takes one Playlist is found by reflection, so a single
		// loop can serve every manager class.
		for (Class<?> type : MANAGERS) {
			String screen = type.getSimpleName().replace("_PlaylistManager", "");
			for (Method method : type.getDeclaredMethods()) {
				if (Modifier.isStatic(method.getModifiers()) && method.getName().startsWith("set")
						&& Arrays.equals(method.getParameterTypes(), new Class<?>[] {Playlist.class})) {
					method.invoke(null, playlist);
				}
			}
			String action = "com.cynoza.dangdut.remix.asyik.terbaru." + screen + ".PlaylistManager.action.";
			IntentService manager = (IntentService) Robolectric.buildService((Class<IntentService>) type).create().get();
			// CANCEL arrives as a start request, and the EXPAND handled after it then yields only
			// an ERROR broadcast with status CANCELLED_EXPANDING.
			manager.onStartCommand(new Intent(action + "CANCEL"), 0, 1);
			assertEquals(screen, "[ERROR CANCELLED_EXPANDING]", handle(manager, new Intent(action + "EXPAND")).toString());
			assertEquals(screen, "CANCELLED_EXPANDING", savedStatus(type));
		}
	}
}
