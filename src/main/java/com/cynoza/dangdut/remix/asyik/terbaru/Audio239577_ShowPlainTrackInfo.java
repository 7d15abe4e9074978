/*
 * Runnable that fills the outer activity's track-info fields from the item's title and description
 * alone, blanks artist, album, year and shoutcast, resets the scroll position, and swaps dialog 3
 * for dialog 2.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239577_ShowPlainTrackInfo implements Runnable {
    final Audio239577 outer;
    final AudioItem item;

    Audio239577_ShowPlainTrackInfo(Audio239577 ctx, AudioItem item) {
        this.outer = ctx;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.stopRefreshAnimation();
        this.outer.trackInfoTitle = this.item.title;
        // Blanked explicitly because these fields live on the activity and would otherwise still
        // hold values from a previously shown track.
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.trackInfoScrollY = 0;
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
