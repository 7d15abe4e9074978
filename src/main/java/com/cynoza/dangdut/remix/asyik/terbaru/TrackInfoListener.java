package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * Receives the tags an {@link AssetInfoTask} or {@link RemoteInfoTask} read, on the UI thread.
 */
public interface TrackInfoListener {

	/**
	 * @param info the tags; TrackInfo.empty() when the file has none, null when it could not be
	 *             read
	 */
	void onTrackInfo(TrackInfo info);

	/** The file could not be read; onTrackInfo(null) follows. */
	default void onTrackInfoError(String errorMessage) {
	}
}
