package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * Callback for a track-info request on one item; success hands the details to the activity.
 */
final class Audio239571$16 implements Fetcher.DownloadListener {
	final Audio239571 outer;
	final AudioItem item;

	Audio239571$16(Audio239571 audio239571, AudioItem audioitem) {
		outer = audio239571;
		item = audioitem;
	}

	@Override
	public final void onFetched(FetchResult details)
	{
		outer.showTrackInfo(item, details);
	}

	@Override
	public final void onError(String s, int i)
	{
		switch (i)
		{
		default:
			break;

		// Only codes -3 and -1 keep the returned text in lastBadHtml; other errors are ignored.
		case -3:
		case -1:
			outer.lastBadHtml = s;
			break;
		}
	}
}
