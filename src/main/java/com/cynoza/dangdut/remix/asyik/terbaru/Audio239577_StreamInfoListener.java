/*
 * Download listener that hands a fetched result to the activity's showTrackInfo along with the
 * item, and on error only keeps the error text for codes -3 and -1.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239577_StreamInfoListener implements Fetcher.DownloadListener {
    final Audio239577 outer;
    final AudioItem item;

    Audio239577_StreamInfoListener(Audio239577 ctx, AudioItem item) {
        this.outer = ctx;
        this.item = item;
    }

    @Override
    public final void onFetched(FetchResult fr) {
        this.outer.showTrackInfo(this.item, fr);
    }

    @Override
    public final void onError(String error, int errorCode) {
        // Only codes -3 and -1 store the error text in lastBadHtml; other codes are ignored, and
        // no dialog is dismissed or message shown here.
        switch (errorCode) {
            case -3:
            case -1:
                this.outer.lastBadHtml = error;
                return;
            default:
                return;
        }
    }
}
