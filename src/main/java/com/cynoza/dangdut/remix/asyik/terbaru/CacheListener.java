package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * Callback for status changes of the items a CacheController tracks
 */
public interface CacheListener {
	/**
	 * Called with the item's media URI and the status it now has.
	 */
	void onStatusChanged(String fromUri, CacheItem.CacheState newStatus);
}
