/*
 * Handles a track-tag result: it closes dialog 3, stops the refresh animation, fills the
 * activity's info fields and opens dialog 2. The title and description always come from the item,
 * never from the tag result.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239579_TrackTagsListener implements TrackInfoListener
{
    final Audio239579 activity;
    final AudioItem item;

    Audio239579_TrackTagsListener(Audio239579 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        activity.removeDialog(3);
        activity.stopRefreshAnimation();
        activity.infoTitle = item.title;
        // A null result blanks artist, album and year, so no values from an earlier track remain
        // in the dialog.
        if (trackInfo != null)
        {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoYear = trackInfo.year;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoShoutcast = "";
        activity.infoDescription = item.description;
        activity.infoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
