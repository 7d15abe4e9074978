/*
 * Download callback for an item's stream info. On success it hands the item and result to
 * activity.showTrackInfo. Error codes -1 and -3 store the returned html in activity.lastBadHtml,
 * and any other code is ignored.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239569_StreamInfoListener
    implements Fetcher.DownloadListener {

    final Audio239569 activity;
    final AudioItem item;

    @Override
    public final void onError(String html, int errorCode) {
        switch (errorCode) {
            case -3:
            case -1:
                activity.lastBadHtml = html;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onFetched(FetchResult fetchResult) {
        activity.showTrackInfo(item, fetchResult);
    }

    Audio239569_StreamInfoListener(Audio239569 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
