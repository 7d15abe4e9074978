/*
 * Fills the activity's track-info fields from the item's own title and description, blanks the tag
 * fields, resets the scroll position and opens dialog 2 after removing dialog 3.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239576_ShowPlainTrackInfo implements Runnable
{
private final Audio239576 activity;
private final AudioItem item;

Audio239576_ShowPlainTrackInfo(Audio239576 activity, AudioItem item) { this.activity = activity; this.item = item; }

@Override
public final void run()
{
activity.removeDialog(3);
activity.stopRefreshAnimation();

activity.infoTitle = this.item.title;
activity.infoArtist = "";
activity.infoAlbum = "";
activity.infoYear = "";
activity.infoShoutcast = "";

activity.infoDescription = this.item.description;

activity.scrollY = 0;

activity.showingTrackInfo = true;

activity.showDialog(2);
}
}
