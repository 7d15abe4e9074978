/*
 * Shows track info without tag data: it closes dialog 3, stops the refresh animation, fills the
 * activity's info fields from the item's title and description, blanks the other fields and scroll
 * position, and opens dialog 2.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239579_ShowPlainTrackInfo implements Runnable
{
    final Audio239579 activity;
    final AudioItem item;

    Audio239579_ShowPlainTrackInfo(Audio239579 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.stopRefreshAnimation();
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoShoutcast = "";
        activity.infoDescription = item.description;
        activity.infoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
