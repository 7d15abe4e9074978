package com.cynoza.dangdut.remix.asyik.terbaru;

import android.media.MediaMetadataRetriever;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote file, given as its URL.
 */
public class RemoteInfoTask extends TrackInfoTask<String> {
	private final TrackInfoListener listener;
	private String errorMessage;

	public RemoteInfoTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... urls) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The form with headers is the one that reads over the network.
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			return TrackInfo.read(retriever);
		} catch (RuntimeException e) {
			// Kept for onPostExecute, which runs on the UI thread after this method returns.
			errorMessage = e.toString();
			return null;
		} finally {
			try {
				// In finally, so a failed read frees the retriever as well.
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(Object info) {
		// The error callback comes first; onTrackInfo(null) still follows, as the listener
		// expects.
		if (info == null) {
			listener.onTrackInfoError(errorMessage);
		}
		listener.onTrackInfo((TrackInfo) info);
	}
}
