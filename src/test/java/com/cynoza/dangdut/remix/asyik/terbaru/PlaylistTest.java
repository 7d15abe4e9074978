/*
 * Checks Playlist navigation under each repeat and shuffle mode, the CANCEL command of
 * PlaylistLoader on save and on load, and that every screen's resource arrays expand into three
 * playable asset tracks. Playlists are built in memory from numbered asset items. steps records
 * the current index after each manual advance or previous call, so an index array shows the whole
 * path.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static Playlist playlist(int size) {
		List<AudioItem> items = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			items.add(new AudioItem("t" + i + ".wav", AudioItem.SourceType.ASSET, "T" + i, ""));
		}
		return new Playlist("test", items);
	}

	private static int[] steps(Playlist playlist, int count, boolean forward) {
		int[] visited = new int[count];
		for (int i = 0; i < count; i++) {
			if (forward) {
				playlist.advance(Playlist.AdvanceReason.MANUAL);
			} else {
				playlist.previous();
			}
			visited[i] = playlist.getCurrentIndex();
		}
		return visited;
	}

	@Test
	public void advanceAndPreviousFollowTheRepeatMode() {
		Playlist off = playlist(3);
		// With repeat off, advancing past index 2 leaves no current track, shown as -1.
		assertArrayEquals(new int[] {1, 2, -1}, steps(off, 3, true));
		// Going back from -1 returns to 2 first, and previous at index 0 stays at 0.
		assertArrayEquals(new int[] {2, 1, 0, 0}, steps(off, 4, false));

		Playlist all = playlist(3);
		all.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		// With all tracks repeating, advancing past index 2 wraps round to 0.
		assertArrayEquals(new int[] {1, 2, 0}, steps(all, 3, true));
		// Previous from 0 wraps to 2, then goes on to 1.
		assertArrayEquals(new int[] {2, 1}, steps(all, 2, false));

		Playlist one = playlist(3);
		one.repeatMode = Playlist.RepeatMode.ONE_TRACK;
		// ONE_TRACK keeps the index on a COMPLETED advance, while the manual advances below still
		// move on and end at -1.
		one.advance(Playlist.AdvanceReason.COMPLETED);
		assertEquals(0, one.getCurrentIndex());
		assertArrayEquals(new int[] {1, 2, -1}, steps(one, 3, true));
	}

	@Test
	public void shuffleStartsAtTheCurrentTrackAndVisitsEachOnce() {
		Playlist playlist = playlist(5);
		// Shuffling from index 3 keeps it as the starting track, so the five-step walk visits the
		// other four tracks and then reaches -1.
		playlist.setCurrentIndex(3);
		playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		playlist.shuffle();
		int[] forward = steps(playlist, 5, true);
		assertEquals(-1, forward[4]);
		HashSet<Integer> seen = new HashSet<>(Arrays.asList(3, forward[0], forward[1], forward[2], forward[3]));
		assertEquals(5, seen.size());

		playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		playlist.setCurrentIndex(3);
		// With all tracks repeating, previous from 3 wraps to the last track in shuffled order,
		// forward[3].
		assertEquals(forward[3], steps(playlist, 1, false)[0]);
		// Forward from there returns to 3, then to the first shuffled successor.
		assertArrayEquals(new int[] {3, forward[0]}, steps(playlist, 2, true));

		Playlist sequential = playlist(5);
		// hasSameOrder compares the playing order, so switching the shuffled playlist back to
		// SEQUENTIAL makes it match again.
		assertFalse(sequential.hasSameOrder(playlist));
		playlist.shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		assertTrue(sequential.hasSameOrder(playlist));
	}

	@Test
	public void cancelledLoaderNeitherWritesNorReads() throws Exception {
		Playlist.PlaylistLoader saver = new Playlist.PlaylistLoader(playlist(2));
		saver.command = Playlist.PlaylistLoader.LoaderCommand.CANCEL;
		// A loader set to CANCEL before save writes no file.
		saver.save(context, "cancelled.json");
		assertFalse(new File(context.getFilesDir(), "cancelled.json").exists());

		new Playlist.PlaylistLoader(playlist(2)).save(context, "saved.json");
		Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
		loader.command = Playlist.PlaylistLoader.LoaderCommand.CANCEL;
		// The file exists here, so only the CANCEL command keeps the load from producing a
		// playlist.
		loader.load(context, "saved.json");
		assertTrue(loader.isCancelled());
		assertNull(loader.createPlaylist(context));
	}

	@Test
	public void eachScreensArraysExpandIntoPlayableAssets() throws Exception {
		// Suffixes that complete each screen's resource prefix, e.g. 66 gives Audio239566_track_.
		String[] screens = {"66", "69", "71", "72", "76", "77", "79"};
		for (String screen : screens) {
			String name = "Audio2395" + screen + "_track_";
			// getIdentifier finds the arrays by name, so one loop covers every screen; an unknown
			// name gives 0.
			int files = context.getResources().getIdentifier(name + "files", "array", context.getPackageName());
			int titles = context.getResources().getIdentifier(name + "titles", "array", context.getPackageName());
			int descriptions = context.getResources().getIdentifier(name + "descriptions", "array", context.getPackageName());
			int types = context.getResources().getIdentifier(name + "types", "array", context.getPackageName());
			assertTrue(screen, Playlist.isExpandable(context, types, files));

			Playlist.Builder builder = new Playlist.Builder(context);
			builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
			Playlist playlist = builder.withTracks(context, files, titles, descriptions, types).build();
			assertEquals(3, playlist.size());
			assertEquals("Track 3", playlist.getItem(2).title);
			for (int i = 0; i < playlist.size(); i++) {
				assertTrue(playlist.isPlayable(i));
				// Opening and closing the asset proves each uri names a real file in assets, since
				// a missing one throws.
				context.getAssets().open(playlist.getUri(i)).close();
			}
		}
	}
}
