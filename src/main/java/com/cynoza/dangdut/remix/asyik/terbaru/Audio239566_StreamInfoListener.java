package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * Download callback for the track info request.
 */
final class Audio239566_StreamInfoListener
    implements Fetcher.DownloadListener {

    final Audio239566 this$0;
    final AudioItem val$item;

    @Override
    public final void onError(String html, int errorCode) {
        // Only codes -3 and -1 store the returned HTML on the activity; every other error code is
        // dropped.
        switch (errorCode) {
            case -3:
            case -1:
                this$0.lastBad7Html = html;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onFetched(FetchResult fetchResult) {
        this$0.showTrackInfo(val$item, fetchResult);
    }

    Audio239566_StreamInfoListener(Audio239566 audio239566, AudioItem audioitem) {
        this$0 = audio239566;
        val$item = audioitem;
    }
}
