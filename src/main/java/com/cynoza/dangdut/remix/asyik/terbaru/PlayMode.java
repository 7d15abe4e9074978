package com.cynoza.dangdut.remix.asyik.terbaru;

/** How a track is played by default: streamed, or downloaded to the cache and played from there. */
public enum PlayMode {
	/**
	 * Streamed playback starts without waiting for the whole file.
	 */
	STREAM,
	DOWNLOAD
}
