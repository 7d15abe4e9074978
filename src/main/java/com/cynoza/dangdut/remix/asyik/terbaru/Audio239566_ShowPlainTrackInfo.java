/*
 * Runnable that shows the activity's track-info dialog for an item without tag data. It removes
 * dialog 3, stops the refresh animation, and sets the title and description from the item. Artist,
 * album, year and shoutcast are left blank, scroll is reset to 0, and then dialog 2 is shown.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239566_ShowPlainTrackInfo
    implements Runnable {

    final Audio239566 activity;
    final AudioItem item;

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.stopRefreshAnimation();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Audio239566_ShowPlainTrackInfo(Audio239566 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
