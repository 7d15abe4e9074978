package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * The cache entry of one media URI
 */
public class CacheItem {

	public enum CacheState {
		/**
		 * Holds download states and playback states alike.
		 */
		NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
	}

	/**
	 * True once the file at path holds the whole download
	 */
	public boolean cached;

	/**
	 * A new item is uncached, NONE, size 0 and path "". empty() returns exactly that.
	 */
	public CacheState state = CacheState.NONE;

	public int size;

	/**
	 * Path of the local file, or an empty String if none was assigned
	 */
	public String path = "";

	/**
	 * @return A new item that is not cached, with status NONE and no path
	 */
	public static CacheItem empty() {
		return new CacheItem();
	}
}
