/*
 * Runnable for an item without tag data. It removes dialog 3, stops the refresh animation, and
 * fills the track-info fields from the item's title and description, with the other fields blank
 * and the scroll at 0. It then refreshes the dialog views and shows dialog 2.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239569_ShowPlainTrackInfo
    implements Runnable {

    final Audio239569 activity;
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
        // As in the listener, the views are updated once the fields are assigned.
        activity.updateTrackInfoDialog();
        activity.showDialog(2);
    }

    Audio239569_ShowPlainTrackInfo(Audio239569 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
