package com.cynoza.dangdut.remix.asyik.terbaru;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * The cache index: a map of media URI to CacheItem. It tells its listener of every status change
 * and places downloaded files in the app's cache folder. Its methods are synchronized, since the
 * screens update it from background tasks.
 */
public class AudioCacheMap implements CacheController, Parcelable {

	static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Folder inside the app's cache folder that holds the downloaded files
	 */
	private static final String FOLDER_NAME = "audio";

	private final HashMap<String, CacheItem> items = new HashMap<>();

	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: count, then per item the URI,
	 * cached flag, state name, size and path.
	 */
	private AudioCacheMap(Parcel in) {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String fromUri = in.readString();
			CacheItem item = new CacheItem();
			// Any non-zero int reads back as true.
			item.cached = in.readInt() != 0;
			// The name must match a CacheState constant, or valueOf throws
			// IllegalArgumentException.
			item.state = CacheItem.CacheState.valueOf(in.readString());
			item.size = in.readInt();
			item.path = in.readString();
			items.put(fromUri, item);
		}
	}

	/**
	 * @return The item for the URI, created if it is not tracked yet
	 */
	private CacheItem itemFor(String fromUri) {
		// Callers must hold the lock; this is private and called only from synchronized methods.
		CacheItem item = items.get(fromUri);
		if (null == item) {
			item = CacheItem.empty();
			items.put(fromUri, item);
		}
		return item;
	}

	@Override
	public synchronized CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		// An empty item for an untracked URI is not added to the map, so changes made to it are
		// not kept.
		return null != item ? item : CacheItem.empty();
	}

	/**
	 * Android points java.io.tmpdir at the app's cache folder when the app starts.
	 */
	@Override
	public String getCacheDirPath() {
		return new File(System.getProperty("java.io.tmpdir"), FOLDER_NAME).getPath();
	}

	@Override
	public synchronized void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setItemSize(String fromUri, int cacheItemSize) {
		itemFor(fromUri).size = cacheItemSize;
	}

	@Override
	public synchronized void setItemSizeAndStatus(String fromUri, int cacheItemSize, CacheItem.CacheState newStatus) {
		// Size is set before the status, so a listener told of the change already sees the new
		// size.
		itemFor(fromUri).size = cacheItemSize;
		setItemStatus(fromUri, newStatus);
	}

	@Override
	public synchronized void setItemStatus(String fromUri, CacheItem.CacheState newStatus) {
		CacheItem item = itemFor(fromUri);
		// The listener hears only real changes; setting the same state twice notifies once.
		if (item.state != newStatus) {
			item.state = newStatus;
			if (null != listener) {
				listener.onStatusChanged(fromUri, newStatus);
			}
		}
	}

	@Override
	public synchronized void setItemPath(String fromUri, String toPath) {
		itemFor(fromUri).path = toPath;
	}

	@Override
	public synchronized void setItemCached(String fromUri, boolean newState) {
		itemFor(fromUri).cached = newState;
	}

	@Override
	public synchronized boolean hasItem(String fromUri) {
		// Also true for items created by any setter, even with default values.
		return items.containsKey(fromUri);
	}

	@Override
	public synchronized boolean isCached(String fromUri) {
		CacheItem item = items.get(fromUri);
		return null != item && item.cached;
	}

	@Override
	public synchronized CacheItem.CacheState getStatus(String fromUri) {
		CacheItem item = items.get(fromUri);
		return null != item ? item.state : CacheItem.CacheState.NONE;
	}

	@Override
	public synchronized String getFilePath(String fromUri) {
		CacheItem item = items.get(fromUri);
		return null != item ? item.path : "";
	}

	/**
	 * @return The path FileDownloader writes to before it moves the finished file to the item's
	 * path, or an empty String if the item has no path
	 */
	@Override
	public String getTempPath(String fromUri) {
		String path = getFilePath(fromUri);
		// For example, a path ending in x.mp3 gives one ending in x.mp3.tmp.
		return path.length() > 0 ? path + ".tmp" : "";
	}

	/**
	 * @return A path in the cache folder named after the URI, keeping the URI's file extension
	 */
	@Override
	public String generatePath(String fromUri) {
		// The same URI always gives the same name-based UUID, so a URI maps to one stable file
		// name.
		String name = UUID.nameUUIDFromBytes(fromUri.getBytes()).toString();
		String extension = MimeTypeMap.getFileExtensionFromUrl(fromUri);
		// The extension is empty when the URL has none; then the name is the bare UUID.
		if (extension.length() > 0) {
			name += "." + extension;
		}
		return new File(getCacheDirPath(), name).getPath();
	}

	/**
	 * @return The items as JSON, the form AudioCacheSaver writes to a file
	 */
	synchronized String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			JSONObject itemJson = new JSONObject();
			itemJson.put("cached", item.cached);
			itemJson.put("state", item.state.name());
			itemJson.put("size", item.size);
			itemJson.put("path", item.path);
			json.put(entry.getKey(), itemJson);
		}
		return json.toString();
	}

	/**
	 * @return A map holding the items of JSON written by toJson
	 */
	static AudioCacheMap fromJson(String text) throws JSONException {
		AudioCacheMap map = new AudioCacheMap();
		// Throws JSONException on text that is not a JSON object or on an item missing a field.
		JSONObject json = new JSONObject(text);
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String fromUri = keys.next();
			JSONObject itemJson = json.getJSONObject(fromUri);
			CacheItem item = new CacheItem();
			item.cached = itemJson.getBoolean("cached");
			item.state = CacheItem.CacheState.valueOf(itemJson.getString("state"));
			item.size = itemJson.getInt("size");
			item.path = itemJson.getString("path");
			map.items.put(fromUri, item);
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		// Field order here must match the Parcel constructor exactly.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			// The flag is written as 1 or 0.
			out.writeInt(item.cached ? 1 : 0);
			out.writeString(item.state.name());
			out.writeInt(item.size);
			out.writeString(item.path);
		}
	}

	public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			return new AudioCacheMap(in);
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
