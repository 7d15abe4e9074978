package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of an audio screen, with the current track, the play order and the shuffle and
 * repeat modes. The current index is an index into the tracks as listed; under SHUFFLE,
 * advance and previous follow the shuffled order instead of the listed one.
 */
public class Playlist {

	public enum ExpandMode { AUTOMATIC }

	public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

	public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

	/** MANUAL: the user skipped; COMPLETED: the current track played to its end. */
	public enum AdvanceReason { MANUAL, COMPLETED }

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final Random RANDOM = new Random();

	/**
	 * The app's assets, kept from the last Builder: the managers' expanders have no Context and
	 * read playlist files through them.
	 */
	private static AssetManager appAssets;

	public String id;
	public String title;
	public String description;
	public String category;
	public String creator;
	public String language;
	public String version;
	public String imageUri;
	public String info;
	public String annotation;
	/** Asset sub-folder of the tracks; null when the uris are full asset paths. */
	public String folder;
	/** The track arrays the playlist was made from, before expansion. */
	public String[] files;
	public String[] titles;
	public String[] descriptions;
	public String[] trackTypes;
	public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	public RepeatMode repeatMode = RepeatMode.OFF;
	/** The player's state, kept current by AudioService while it holds the list; not saved. */
	public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

	private final List<AudioItem> items;
	/** The shuffled play order: indexes into items. */
	private int[] order;
	/**
	 * The order has been shuffled. Under SHUFFLE, a list built, expanded or loaded without a
	 * shuffled order gets one at first use, starting with its current track.
	 */
	private boolean shuffled;
	private int currentIndex;

	Playlist(String id, List<AudioItem> items) {
		this.id = id;
		this.items = items;
		// The order starts as the identity. shuffled stays false, so a SHUFFLE list builds its
		// order on first use.
		order = new int[items.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		// An empty list has no current track.
		currentIndex = items.isEmpty() ? -1 : 0;
	}

	/** The arrays hold a playlist file to expand, so the playlist goes through a manager. */
	public static boolean isExpandable(Context context, int typesArrayRes, int filesArrayRes) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesArrayRes);
		String[] files = resources.getStringArray(filesArrayRes);
		// Pairs past the end of the shorter array are ignored.
		for (int i = 0; (i < types.length) && (i < files.length); i++) {
			if (AudioItem.SourceType.PLAYLIST.type.equals(types[i]) && !TextUtils.isEmpty(files[i])) {
				return true;
			}
		}
		return false;
	}

	/** Nothing to set up: the comparisons need no shared state. */
	public static void prepare() {
	}

	/** The same logical playlist, by id. */
	public boolean isSameAs(Playlist other) {
		// A list with a null id is never the same as anything, not even itself.
		return (other != null) && (id != null) && id.equals(other.id);
	}

	/** The very same list object. */
	public boolean isEqualTo(Object other) {
		return this == other;
	}

	/** The same tracks in the same play order. */
	public boolean hasSameOrder(Playlist other) {
		if ((other == null) || (other.size() != size())) {
			return false;
		}
		for (int position = 0; position < size(); position++) {
			// itemAt may build the shuffled order of either list on first use. Two lists holding
			// the same tracks in different orders therefore differ.
			if (!items.get(itemAt(position)).isSameAs(other.items.get(other.itemAt(position)))) {
				return false;
			}
		}
		return true;
	}

	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return (index >= 0) && (index < items.size());
	}

	/** The item at an index; null for an invalid index. */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getUri(int index) {
		AudioItem item = getItem(index);
		return (item != null) ? item.uri : null;
	}

	/** -1 = none. */
	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		// The index is not checked. Any value outside the items makes getCurrentItem() return
		// null.
		currentIndex = index;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public boolean isCurrentIndex(int index) {
		// -1 never matches, even when there is no current track.
		return (index != -1) && (index == currentIndex);
	}

	/** A track that can be played: not a playlist file left unexpanded. */
	public boolean isPlayable(int index) {
		return isValidIndex(index) && (items.get(index).source != AudioItem.SourceType.PLAYLIST);
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOf(String uri) {
		for (int i = 0; i < items.size(); i++) {
			if (TextUtils.equals(items.get(i).uri, uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves to the next track in play order. A track that completes under ONE_TRACK stays
	 * current. Past the last track, ALL_TRACKS starts again at the first; otherwise the end is
	 * reached and the index becomes -1. From -1 it moves to the first track.
	 */
	public void advance(AdvanceReason reason) {
		if (items.isEmpty()) {
			return;
		}
		// This applies only with a current track. From -1, a completion still moves to the first
		// track.
		if ((reason == AdvanceReason.COMPLETED) && (repeatMode == RepeatMode.ONE_TRACK) && (currentIndex != -1)) {
			return;
		}
		// positionOf(-1) is -1 in both modes, so from -1 the position is 0. Example: with 3 tracks
		// and the current track at position 2, position 3 wraps to 0 under ALL_TRACKS and gives -1
		// otherwise.
		int position = positionOf(currentIndex) + 1;
		if (position < items.size()) {
			currentIndex = itemAt(position);
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = itemAt(0);
		} else {
			currentIndex = -1;
		}
	}

	/**
	 * Moves to the previous track in play order. Before the first track, ALL_TRACKS goes to the
	 * last one; otherwise the first stays current. From -1 it moves to the last track.
	 */
	public void previous() {
		if (items.isEmpty()) {
			return;
		}
		// Example: at position 0, position -1 becomes the last position under ALL_TRACKS and stays
		// 0 otherwise.
		int position = (currentIndex == -1) ? items.size() - 1 : positionOf(currentIndex) - 1;
		if (position < 0) {
			position = (repeatMode == RepeatMode.ALL_TRACKS) ? items.size() - 1 : 0;
		}
		currentIndex = itemAt(position);
	}

	/** Makes a new random play order that starts with the current track. */
	public void shuffle() {
		// The current track is left out here and put back in front, so shuffling during playback
		// does not change the current track.
		List<Integer> indexes = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			if (i != currentIndex) {
				indexes.add(i);
			}
		}
		Collections.shuffle(indexes, RANDOM);
		// With no current track, every index is shuffled. Either way, indexes holds one entry per
		// item when currentIndex is -1 or valid, so it fills order exactly.
		if (currentIndex != -1) {
			indexes.add(0, currentIndex);
		}
		for (int position = 0; position < order.length; position++) {
			order[position] = indexes.get(position);
		}
		shuffled = true;
	}

	/** Under SHUFFLE, shuffles the order first if it has not been. */
	private boolean isShuffled() {
		// Reading the order through itemAt or positionOf can shuffle it, which is a side effect.
		if ((shuffleMode == ShuffleMode.SHUFFLE) && !shuffled) {
			shuffle();
		}
		return shuffleMode == ShuffleMode.SHUFFLE;
	}

	/** The item index at a position of the play order. */
	private int itemAt(int position) {
		return isShuffled() ? order[position] : position;
	}

	/** The position of an item index in the play order; -1 for -1. */
	private int positionOf(int index) {
		if (!isShuffled()) {
			return index;
		}
		// -1 is never in the order, so -1 maps to -1.
		for (int position = 0; position < order.length; position++) {
			if (order[position] == index) {
				return position;
			}
		}
		return -1;
	}

	/**
	 * playbackState is not written. JSONObject.put drops a key whose value is null, and fromJson
	 * reads missing keys back as null.
	 */
	private JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("title", title);
		json.put("description", description);
		json.put("category", category);
		json.put("creator", creator);
		json.put("language", language);
		json.put("version", version);
		json.put("imageUri", imageUri);
		json.put("info", info);
		json.put("annotation", annotation);
		json.put("folder", folder);
		json.put("files", toJson(files));
		json.put("titles", toJson(titles));
		json.put("descriptions", toJson(descriptions));
		json.put("trackTypes", toJson(trackTypes));
		json.put("shuffleMode", shuffleMode.name());
		json.put("repeatMode", repeatMode.name());
		// This is an index into items, not a position in the play order.
		json.put("currentIndex", currentIndex);
		JSONArray jsonOrder = new JSONArray();
		for (int index : order) {
			jsonOrder.put(index);
		}
		json.put("order", jsonOrder);
		// Saving the order and the flag lets a restored SHUFFLE list continue its order instead of
		// reshuffling.
		json.put("shuffled", shuffled);
		JSONArray jsonItems = new JSONArray();
		for (AudioItem item : items) {
			JSONObject jsonItem = new JSONObject();
			jsonItem.put("uri", item.uri);
			jsonItem.put("type", item.source.type);
			jsonItem.put("title", item.title);
			jsonItem.put("description", item.description);
			jsonItem.put("artist", item.artist);
			jsonItem.put("album", item.album);
			jsonItem.put("year", item.year);
			jsonItems.put(jsonItem);
		}
		json.put("items", jsonItems);
		return json;
	}

	private static Playlist fromJson(JSONObject json) throws JSONException {
		// A missing required key throws JSONException. An unknown mode name makes valueOf throw
		// IllegalArgumentException. load() catches both.
		JSONArray jsonItems = json.getJSONArray("items");
		List<AudioItem> items = new ArrayList<>();
		for (int i = 0; i < jsonItems.length(); i++) {
			JSONObject jsonItem = jsonItems.getJSONObject(i);
			String uri = jsonItem.getString("uri");
			AudioItem item = new AudioItem(uri, AudioItem.SourceType.of(jsonItem.getString("type"), uri),
					jsonItem.optString("title", null), jsonItem.optString("description", null));
			item.artist = jsonItem.optString("artist", null);
			item.album = jsonItem.optString("album", null);
			item.year = jsonItem.optString("year", null);
			items.add(item);
		}
		Playlist playlist = new Playlist(json.optString("id", null), items);
		playlist.title = json.optString("title", null);
		playlist.description = json.optString("description", null);
		playlist.category = json.optString("category", null);
		playlist.creator = json.optString("creator", null);
		playlist.language = json.optString("language", null);
		playlist.version = json.optString("version", null);
		playlist.imageUri = json.optString("imageUri", null);
		playlist.info = json.optString("info", null);
		playlist.annotation = json.optString("annotation", null);
		playlist.folder = json.optString("folder", null);
		playlist.files = fromJson(json.optJSONArray("files"));
		playlist.titles = fromJson(json.optJSONArray("titles"));
		playlist.descriptions = fromJson(json.optJSONArray("descriptions"));
		playlist.trackTypes = fromJson(json.optJSONArray("trackTypes"));
		playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
		playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
		playlist.currentIndex = json.getInt("currentIndex");
		JSONArray jsonOrder = json.getJSONArray("order");
		// The order's length comes from the item count. A shorter saved order array throws
		// JSONException.
		for (int position = 0; position < playlist.order.length; position++) {
			playlist.order[position] = jsonOrder.getInt(position);
		}
		// A missing flag reads as false, so a SHUFFLE list reshuffles on first use.
		playlist.shuffled = json.optBoolean("shuffled");
		return playlist;
	}

	private static JSONArray toJson(String[] strings) {
		// A null array stays null, so put leaves its key out.
		if (strings == null) {
			return null;
		}
		JSONArray json = new JSONArray();
		for (String s : strings) {
			json.put(s);
		}
		return json;
	}

	private static String[] fromJson(JSONArray json) throws JSONException {
		if (json == null) {
			return null;
		}
		String[] strings = new String[json.length()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = json.getString(i);
		}
		return strings;
	}

	/** Builds a playlist synchronously from the four track arrays of a screen. */
	public static class Builder {
		public String id;
		public ExpandMode expandMode;
		public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
		public RepeatMode repeatMode = RepeatMode.OFF;
		/** The owning activity's class name. */
		public String className;

		private final AssetManager assets;
		private String[] files;
		private String[] titles;
		private String[] descriptions;
		private String[] types;

		public Builder(Context context) {
			// This takes the application's AssetManager, not the activity's.
			assets = context.getApplicationContext().getAssets();
			// Expanders made without an AssetManager read playlist files through this.
			appAssets = assets;
		}

		public Builder withTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
			Resources resources = context.getResources();
			files = resources.getStringArray(filesRes);
			titles = resources.getStringArray(titlesRes);
			descriptions = resources.getStringArray(descriptionsRes);
			types = resources.getStringArray(typesRes);
			return this;
		}

		/**
		 * Playlist files are expanded under ExpandMode.AUTOMATIC and kept as unplayable items
		 * otherwise; null if a playlist file can't be read.
		 */
		public Playlist build() {
			// The title is null, so a built playlist has no title.
			PlaylistExpander expander = new PlaylistExpander(id, null, assets);
			expander.expandFiles = (expandMode == ExpandMode.AUTOMATIC);
			// Without withTracks, the playlist is empty and its current index is -1.
			if (files != null) {
				expander.expand(files, titles, descriptions, types);
			}
			Playlist playlist = expander.toPlaylist();
			if (playlist != null) {
				// The modes are set only after expansion. shuffled is false, so SHUFFLE takes
				// effect on first use.
				playlist.shuffleMode = shuffleMode;
				playlist.repeatMode = repeatMode;
			}
			return playlist;
		}
	}

	/** Saves a playlist as JSON in the app's files, with the time it was saved, and loads it. */
	public static class PlaylistLoader {

		public enum LoaderCommand { CANCEL }

		/** Set to CANCEL to stop a load or save. */
		public volatile LoaderCommand command;
		/** When the loaded or saved playlist was saved, in ms. */
		public long timestamp;

		private Playlist playlist;
		private volatile boolean running;
		private volatile boolean done;
		private boolean failed;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/**
		 * Reads a saved playlist; hasFailed() tells whether its content could not be read as a
		 * playlist.
		 *
		 * @throws java.io.FileNotFoundException if there is no such file
		 */
		public void load(Context context, String filename) throws IOException {
			// The flags are volatile so another thread can poll them. done becomes true even when
			// the load throws.
			running = true;
			try {
				StringBuilder text = new StringBuilder();
				try (Reader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), UTF_8))) {
					char[] buffer = new char[4096];
					int count;
					// A cancel is checked between reads of up to 4096 chars. A cancelled load
					// keeps the earlier playlist and leaves failed false.
					while (!isCancelled() && ((count = reader.read(buffer)) != -1)) {
						text.append(buffer, 0, count);
					}
				}
				if (!isCancelled()) {
					try {
						JSONObject json = new JSONObject(text.toString());
						// The timestamp is read before the playlist. If the playlist part is bad,
						// the timestamp changes but the playlist does not.
						timestamp = json.getLong("timestamp");
						playlist = fromJson(json.getJSONObject("playlist"));
					} catch (JSONException | IllegalArgumentException e) {
						failed = true;
					}
				}
			} finally {
				running = false;
				done = true;
			}
		}

		/** The playlist read by load(); null if none was read. */
		public Playlist createPlaylist(Context context) {
			// With nothing loaded, this is the playlist given to the constructor.
			return playlist;
		}

		/** Writes the playlist with the current time, unless cancelled first. */
		public void save(Context context, String filename) throws IOException {
			running = true;
			try {
				if (isCancelled()) {
					return;
				}
				byte[] bytes;
				try {
					long now = System.currentTimeMillis();
					JSONObject json = new JSONObject();
					json.put("timestamp", now);
					// This requires a playlist, from the constructor or from an earlier load().
					json.put("playlist", playlist.toJson());
					bytes = json.toString().getBytes(UTF_8);
					// The timestamp changes before writing, so it changes even if the write fails.
					timestamp = now;
				} catch (JSONException e) {
					// Wrapping the exception leaves callers a single exception type to handle.
					throw new IOException(e);
				}
				// MODE_PRIVATE replaces any earlier file of that name.
				try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
					out.write(bytes);
				}
			} finally {
				running = false;
				done = true;
			}
		}

		public boolean hasFailed() {
			return failed;
		}

		public boolean isCancelled() {
			return command == LoaderCommand.CANCEL;
		}

		public boolean isRunning() {
			return running;
		}

		/** Made but not yet started. */
		public boolean isPending() {
			return !running && !done;
		}
	}

	/**
	 * Turns the four track arrays into the items of a playlist. An item of type "playlist" is an
	 * .m3u file in the assets and becomes the tracks it lists: entries are paths relative to the
	 * file's folder, or URLs; an #EXTINF line gives the next entry's title.
	 */
	public static class PlaylistExpander {
		public String title;
		public String description;
		public String category;
		public String creator;
		public String language;
		public String version;
		public String imageUri;
		public String info;
		public String annotation;
		/** The arrays expanded so far; expand() adds to them. */
		public String[] files;
		public String[] titles;
		public String[] descriptions;
		public String[] trackTypes;

		private final String id;
		private final AssetManager assets;
		boolean expandFiles = true;
		private final List<AudioItem> items = new ArrayList<>();
		private volatile boolean cancelled;
		private volatile boolean running;
		private volatile boolean done;
		private boolean failed;

		public PlaylistExpander(String id, String title) {
			// The assets come from the last Builder. If none has been made they are null, and any
			// playlist file makes the expansion fail.
			this(id, title, appAssets);
		}

		PlaylistExpander(String id, String title, AssetManager assets) {
			this.id = id;
			this.title = title;
			this.assets = assets;
		}

		public void cancel() {
			cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public boolean isRunning() {
			return running;
		}

		/** Made but not yet started. */
		public boolean isPending() {
			return !running && !done;
		}

		/** Adds the arrays to those already held and expands them all into items. */
		public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
			running = true;
			try {
				// The arrays accumulate and items are rebuilt from all of them. Example: expanding
				// 2 files and then 3 gives 5 items, with no duplicates.
				this.files = concat(this.files, files);
				this.titles = concat(this.titles, titles);
				this.descriptions = concat(this.descriptions, descriptions);
				this.trackTypes = concat(this.trackTypes, types);
				items.clear();
				// The loop stops on cancel or at the first unreadable playlist file. failed stays
				// set, so later calls add arrays but no items.
				for (int i = 0; (i < this.files.length) && !cancelled && !failed; i++) {
					String file = this.files[i];
					// titles, descriptions and types are indexed like files, so each must be at
					// least as long.
					AudioItem.SourceType source = AudioItem.SourceType.of(trackTypes[i], file);
					if ((source == AudioItem.SourceType.PLAYLIST) && expandFiles) {
						// Every listed track gets this entry's description. The entry's own title
						// is not used.
						addListedTracks(file, this.descriptions[i]);
					} else {
						items.add(new AudioItem(file, source, this.titles[i], this.descriptions[i]));
					}
				}
			} finally {
				running = false;
				done = true;
			}
			return this;
		}

		/** The expanded playlist; null if cancelled or a playlist file could not be read. */
		public Playlist toPlaylist() {
			if (cancelled || failed) {
				return null;
			}
			// The copy keeps a later expand() from changing a playlist already returned.
			Playlist playlist = new Playlist(id, new ArrayList<>(items));
			playlist.title = title;
			playlist.description = description;
			playlist.category = category;
			playlist.creator = creator;
			playlist.language = language;
			playlist.version = version;
			playlist.imageUri = imageUri;
			playlist.info = info;
			playlist.annotation = annotation;
			// These arrays are the expander's own, not copies.
			playlist.files = files;
			playlist.titles = titles;
			playlist.descriptions = descriptions;
			playlist.trackTypes = trackTypes;
			return playlist;
		}

		private void addListedTracks(String path, String description) {
			if (assets == null) {
				failed = true;
				return;
			}
			// The folder keeps its trailing '/'. Example: "m3u/a.m3u" gives "m3u/". A path without
			// '/' gives "".
			String folder = path.substring(0, path.lastIndexOf('/') + 1);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(path), UTF_8))) {
				String entryTitle = null;
				String line;
				while (!cancelled && ((line = reader.readLine()) != null)) {
					line = line.trim();
					if (line.startsWith("#EXTINF:")) {
						int comma = line.indexOf(',');
						// Example: "#EXTINF:-1,Song" gives "Song". A line without a comma gives no
						// title.
						entryTitle = (comma >= 0) ? line.substring(comma + 1).trim() : null;
					} else if (!line.isEmpty() && !line.startsWith("#")) {
						boolean url = line.contains("://");
						// A line containing "://" is a URL. Anything else is relative to the
						// folder.
						String uri = url ? line : folder + line;
						// The fallback is the last path segment. Example: "m3u/a.mp3" gives
						// "a.mp3".
						String trackTitle = (entryTitle != null) ? entryTitle : uri.substring(uri.lastIndexOf('/') + 1);
						items.add(new AudioItem(uri, url ? AudioItem.SourceType.REMOTE : AudioItem.SourceType.ASSET,
								trackTitle, description));
						// An #EXTINF title applies only to the entry that follows it.
						entryTitle = null;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// An unreadable file fails the whole expansion. Items already added stay, but
				// toPlaylist() returns null.
				failed = true;
			}
		}

		private static String[] concat(String[] first, String[] second) {
			if (first == null) {
				return second;
			}
			if (second == null) {
				return first;
			}
			String[] all = new String[first.length + second.length];
			System.arraycopy(first, 0, all, 0, first.length);
			System.arraycopy(second, 0, all, first.length, second.length);
			return all;
		}
	}
}
