/*
 * Fills the activity's track-info fields from the item's title and description, adding artist,
 * album and year when the tag lookup returns info, then opens dialog 2 after removing dialog 3.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239576_TrackTagsListener implements TrackInfoListener
{
private final Audio239576 activity;
private final AudioItem item;

Audio239576_TrackTagsListener(Audio239576 activity, AudioItem item) { this.activity = activity; this.item = item; }

@Override
public final void onTrackInfo(TrackInfo info)
{
activity.removeDialog(3);
activity.stopRefreshAnimation();

activity.infoTitle = this.item.title;

if (info != null)
{
activity.infoArtist = info.artist;
activity.infoAlbum = info.album;
activity.infoYear = info.year;
}
else
{
// Empty strings rather than null, so the dialog shows no stale values from a previous track.
activity.infoArtist = "";
activity.infoAlbum = "";
activity.infoYear = "";
}

activity.infoShoutcast = "";

activity.infoDescription = this.item.description;

// Resets the scroll position so the new track's text starts at the top.
activity.scrollY = 0;

activity.showingTrackInfo = true;

activity.showDialog(2);
}
}
