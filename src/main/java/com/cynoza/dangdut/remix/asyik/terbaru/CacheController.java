package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * Access to the cache index: one CacheItem per media URI, with its cached flag, status, size and
 * the path of its local file
 */
public interface CacheController {
	/**
	 * Every method takes fromUri, the media's URI, as the key of its item.
	 */
	CacheItem getItem(String fromUri);

	String getCacheDirPath();

	/**
	 * Status changes of the items are reported to this one listener.
	 */
	void setListener(CacheListener listener);

	void setItemSize(String fromUri, int cacheItemSize);

	void setItemSizeAndStatus(String fromUri, int cacheItemSize, CacheItem.CacheState newStatus);

	void setItemStatus(String fromUri, CacheItem.CacheState newStatus);

	void setItemPath(String fromUri, String toPath);

	void setItemCached(String fromUri, boolean newState);

	boolean hasItem(String fromUri);

	boolean isCached(String fromUri);

	CacheItem.CacheState getStatus(String fromUri);

	String getFilePath(String fromUri);

	/**
	 * A path apart from getFilePath's, for a file while it is written.
	 */
	String getTempPath(String fromUri);

	String generatePath(String fromUri);
}
