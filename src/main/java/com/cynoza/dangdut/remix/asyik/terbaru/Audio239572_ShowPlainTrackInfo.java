/*
 * Runnable that replaces dialog 3 with dialog 2 showing only the item's title and description,
 * blanking the artist, album, year and shoutcast fields and resetting the scroll position.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239572_ShowPlainTrackInfo implements Runnable {
	final Audio239572 activity;
	final AudioItem item;
	
	Audio239572_ShowPlainTrackInfo(final Audio239572 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
	    this.activity.removeDialog(3);
	    this.activity.stopRefreshAnimation();
	    this.activity.trackInfoTitle = this.item.title;
	    this.activity.trackInfoArtist = "";
	    this.activity.trackInfoAlbum = "";
	    this.activity.trackInfoYear = "";
	    this.activity.trackInfoShoutcast = "";
	    this.activity.trackInfoDescription = this.item.description;
	    this.activity.trackInfoScrollY = 0;
	    // The flag and all fields are set before showDialog(2) is called.
	    this.activity.showingTrackInfo = true;
	    
	    this.activity.showDialog(2);
	}
}
