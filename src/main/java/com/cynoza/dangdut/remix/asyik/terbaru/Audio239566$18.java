package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * Fallback that shows only the item's title and description.
 */
final class Audio239566$18
    implements Runnable {

    final Audio239566 this$0;
    final AudioItem val$item;

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audio239566.stopRefreshAnimation(this$0);
        // Here the views are updated before the fields are assigned, unlike in the listener, so
        // they may show the previous values until the dialog is prepared.
        Audio239566.updateTrackInfoViews(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audio239566.prepareTrackInfo(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Audio239566$18(Audio239566 audio239566, AudioItem audioitem) {
        this$0 = audio239566;
        val$item = audioitem;
    }
}
