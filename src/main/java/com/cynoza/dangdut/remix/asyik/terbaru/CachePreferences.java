package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * The cache switches. No screen offers them as settings, so they are fixed here.
 */
public final class CachePreferences {

	/**
	 * Fixed at build time. Changing a value here changes it for the whole app, since there is no
	 * runtime setting.
	 */
	private static final boolean CACHING_ENABLED = true;
	private static final boolean KEEP_CACHED = true;
	private static final boolean AUTO_DOWNLOAD = false;

	/**
	 * @return True if media may be downloaded into the cache
	 */
	static boolean isCachingEnabled() {
		return CACHING_ENABLED;
	}

	/**
	 * @return True if an item keeps its cached flag while its file still exists
	 */
	static boolean keepCached() {
		return KEEP_CACHED;
	}

	/**
	 * @return True if queued items are downloaded automatically
	 */
	static boolean autoDownload() {
		return AUTO_DOWNLOAD;
	}
}
