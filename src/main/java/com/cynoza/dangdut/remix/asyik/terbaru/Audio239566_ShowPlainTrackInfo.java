package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * Fallback that shows only the item's title and description.
 */
final class Audio239566_ShowPlainTrackInfo
    implements Runnable {

    final Audio239566 this$0;
    final AudioItem val$item;

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.stopRefreshAnimation();
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Audio239566_ShowPlainTrackInfo(Audio239566 audio239566, AudioItem audioitem) {
        this$0 = audio239566;
        val$item = audioitem;
    }
}
