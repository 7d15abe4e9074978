package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * Shows the track-info dialog with only title and description when no metadata is available,
 * clearing the other fields.
 */
final class Audio239571$18 implements Runnable {
	final Audio239571 outer;
	final AudioItem item;

	Audio239571$18(Audio239571 audio239571, AudioItem audioitem) {
		outer = audio239571;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		outer.hideProgressBar();
		outer.updatePlayerState();
		// Fields are reset so values from a previous track do not remain.
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		outer.removeTrackInfoDialog();
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
