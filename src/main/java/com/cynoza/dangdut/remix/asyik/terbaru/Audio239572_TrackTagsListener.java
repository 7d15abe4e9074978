package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * Fills the track info dialog fields for one item, using empty strings when no info arrived.
 */
final class Audio239572_TrackTagsListener implements TrackInfoListener {
	final Audio239572 audio;
	final AudioItem item;
	
	Audio239572_TrackTagsListener(final Audio239572 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed first and dialog 2 is shown last, after every
		// field has been set.
		this.audio.removeDialog(3);
	    this.audio.stopRefreshAnimation();
	    this.audio.trackInfoTitle = this.item.title;
	    if (info != null) {
	      this.audio.trackInfoArtist = info.artist;
	      this.audio.trackInfoAlbum = info.album;
	      this.audio.trackInfoYear = info.year;
	    } else {
	      this.audio.trackInfoArtist = "";
	      this.audio.trackInfoAlbum = "";
	      this.audio.trackInfoYear = "";
	    }
	    // Always cleared, because this path carries no shoutcast data.
	    this.audio.trackInfoShoutcast = "";
	    this.audio.trackInfoDescription = this.item.description;
	    this.audio.trackInfoScrollY = 0;
	    audio.showingTrackInfo = true;
	    audio.showDialog(2);
	}
}
