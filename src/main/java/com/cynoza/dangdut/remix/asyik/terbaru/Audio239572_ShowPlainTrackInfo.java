package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * Fallback that shows the track info dialog with only the item's title and description.
 */
final class Audio239572_ShowPlainTrackInfo implements Runnable {
	final Audio239572 audio;
	final AudioItem item;
	
	Audio239572_ShowPlainTrackInfo(final Audio239572 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
	    this.audio.removeDialog(3);
	    this.audio.stopRefreshAnimation();
	    this.audio.trackInfoTitle = this.item.title;
	    this.audio.trackInfoArtist = "";
	    this.audio.trackInfoAlbum = "";
	    this.audio.trackInfoYear = "";
	    this.audio.trackInfoShoutcast = "";
	    this.audio.trackInfoDescription = this.item.description;
	    this.audio.trackInfoScrollY = 0;
	    this.audio.showingTrackInfo = true;
	    
	    this.audio.showDialog(2);
	}
}
