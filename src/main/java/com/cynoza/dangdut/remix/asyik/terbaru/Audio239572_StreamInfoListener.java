/*
 * Download listener that hands a fetched result, together with its item, to the activity's
 * showTrackInfo.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239572_StreamInfoListener implements Fetcher.DownloadListener {
	final Audio239572 activity;
	final AudioItem item;
	
	Audio239572_StreamInfoListener(final Audio239572 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onFetched(FetchResult result) {
		activity.showTrackInfo(this.item, result);
	}

	@Override
	public final void onError(String message, int statusCode) {
		// Only status codes -1 and -3 keep the message, in lastBadHtml; other errors are dropped
		// without any report.
		switch (statusCode) {
		case -1:
		case -3:
			this.activity.lastBadHtml = message;
			break;
		default:
			break;
		}
	}
}
