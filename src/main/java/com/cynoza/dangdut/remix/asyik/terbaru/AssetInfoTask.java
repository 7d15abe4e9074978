/*
 * Reads the tags of an asset on a background task: doInBackground points a MediaMetadataRetriever
 * at the descriptor's byte range, builds a TrackInfo from it, then releases the retriever and
 * closes the descriptor in its finally block; onPostExecute hands the result to the listener.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import java.io.IOException;

/**
 * Reads the tags of an asset, given as an open file descriptor, which the task closes.
 */
public class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor> {
	private final TrackInfoListener listener;
	private String errorMessage;

	public AssetInfoTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... assets) {
		AssetFileDescriptor asset = assets[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The start offset and length confine the retriever to this asset's bytes within the
			// larger file the descriptor opens.
			retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
			return TrackInfo.read(retriever);
		} catch (RuntimeException e) {
			// A null result marks the failure, and errorMessage carries its text from the worker
			// thread over to onPostExecute.
			errorMessage = e.toString();
			return null;
		} finally {
			try {
				retriever.release();
				asset.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(Object info) {
		if (info == null) {
			listener.onTrackInfoError(errorMessage);
		}
		listener.onTrackInfo((TrackInfo) info);
	}
}
