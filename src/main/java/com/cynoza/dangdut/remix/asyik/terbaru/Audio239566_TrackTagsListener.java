/*
 * Receives tag data for an item and shows it in the activity's track-info dialog. It removes
 * dialog 3, stops the refresh animation, fills the fields from the item and the tags, resets the
 * scroll, and shows dialog 2.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239566_TrackTagsListener
    implements TrackInfoListener {

    final Audio239566 activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.stopRefreshAnimation();
        activity.trackInfoTitle = item.title;
        // A null result blanks artist, album and year, so values left from an earlier track are
        // not shown.
        if(trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Audio239566_TrackTagsListener(Audio239566 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
