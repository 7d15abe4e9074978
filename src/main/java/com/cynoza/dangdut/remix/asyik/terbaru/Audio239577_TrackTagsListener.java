/*
 * Track-info listener that removes dialog 3, fills the activity's track-info fields from the item
 * and from the returned TrackInfo, and shows dialog 2. Artist, album and year come from the
 * TrackInfo when one is given; a null TrackInfo gives blanks.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239577_TrackTagsListener implements TrackInfoListener {
    final Audio239577 outer;
    final AudioItem item;

    Audio239577_TrackTagsListener(Audio239577 ctx, AudioItem item) {
        this.outer = ctx;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo ti) {
        this.outer.removeDialog(3);
        this.outer.stopRefreshAnimation();
        this.outer.trackInfoTitle = this.item.title;
        if (ti != null) {
            this.outer.trackInfoArtist = ti.artist;
            this.outer.trackInfoAlbum = ti.album;
            this.outer.trackInfoYear = ti.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        // No shoutcast value is set on this path, so the field is always cleared.
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.trackInfoScrollY = 0;
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
