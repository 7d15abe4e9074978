/*
 * Listener that fills the activity's track-info fields from the item and the received tags, then
 * shows dialog 2.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239572_TrackTagsListener implements TrackInfoListener {
	final Audio239572 activity;
	final AudioItem item;
	
	Audio239572_TrackTagsListener(final Audio239572 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed first and dialog 2 is shown last, after every
		// field has been set.
		this.activity.removeDialog(3);
	    this.activity.stopRefreshAnimation();
	    this.activity.trackInfoTitle = this.item.title;
	    // A null info blanks artist, album and year so values from an earlier track are not shown.
	    if (info != null) {
	      this.activity.trackInfoArtist = info.artist;
	      this.activity.trackInfoAlbum = info.album;
	      this.activity.trackInfoYear = info.year;
	    } else {
	      this.activity.trackInfoArtist = "";
	      this.activity.trackInfoAlbum = "";
	      this.activity.trackInfoYear = "";
	    }
	    // Title and description always come from the item, and shoutcast is always empty on this
	    // path.
	    this.activity.trackInfoShoutcast = "";
	    this.activity.trackInfoDescription = this.item.description;
	    this.activity.trackInfoScrollY = 0;
	    activity.showingTrackInfo = true;
	    activity.showDialog(2);
	}
}
