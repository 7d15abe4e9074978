package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * Fills the track-info fields from loaded metadata and shows dialog 2 in place of progress dialog
 * 3.
 */
final class Audio239571$17 implements TrackInfoListener {
	final Audio239571 outer;
	final AudioItem item;

	Audio239571$17(Audio239571 audio239571, AudioItem audioitem) {
		outer = audio239571;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo metadata)
	{
		outer.removeDialog(3);
		outer.hideProgressBar();
		outer.trackInfoTitle = item.title;
		// Null metadata leaves artist, album and year blank instead of null, still showing the
		// dialog.
		if (metadata != null)
		{
			outer.trackInfoArtist = metadata.artist;
			outer.trackInfoAlbum = metadata.album;
			outer.trackInfoYear = metadata.year;
		} else
		{
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		// The old track-info dialog is removed before showingTrackInfo is set and dialog 2 is
		// shown again.
		outer.removeTrackInfoDialog();
		outer.showingTrackInfo = true;
		outer.updatePlayerState();
		outer.showDialog(2);
	}
}
