package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * Fallback that shows only the item's title and description.
 */
final class Audio239569_ShowPlainTrackInfo
    implements Runnable {

    final Audio239569 this$0;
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
        // As in the listener, the views are updated once the fields are assigned.
        this$0.updateTrackInfoDialog();
        this$0.showDialog(2);
    }

    Audio239569_ShowPlainTrackInfo(Audio239569 audio239569, AudioItem audioitem) {
        this$0 = audio239569;
        val$item = audioitem;
    }
}
