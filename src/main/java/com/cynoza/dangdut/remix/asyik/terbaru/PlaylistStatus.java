package com.cynoza.dangdut.remix.asyik.terbaru;

/** State of a playlist manager, stored in its preferences by name. */
public enum PlaylistStatus {
	/**
	 * Saved by name, so renaming a constant orphans states already stored.
	 */
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
