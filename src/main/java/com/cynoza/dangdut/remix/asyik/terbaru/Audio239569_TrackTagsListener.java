package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * Shows the track info dialog for one item. When no track info arrives, the info fields are
 * cleared so values from an earlier track are not shown.
 */
final class Audio239569_TrackTagsListener
    implements TrackInfoListener {

    final Audio239569 this$0;
    final AudioItem val$item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // The progress dialog (3) is removed before the info dialog (2) is shown.
        this$0.removeDialog(3);
        this$0.stopRefreshAnimation();
        this$0.trackInfoTitle = val$item.title;
        if(trackinfo != null) {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        // The shoutcast field is always reset, whether or not track info is present.
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.updateTrackInfoDialog();
        this$0.showDialog(2);
    }

    Audio239569_TrackTagsListener(Audio239569 audio239569, AudioItem audioitem) {
        this$0 = audio239569;
        val$item = audioitem;
    }
}
