package com.cynoza.dangdut.remix.asyik.terbaru;

import android.media.MediaMetadataRetriever;

/**
 * A track's tags. A tag the file lacks is null.
 */
public class TrackInfo {
	/**
	 * Shared by every tagless read, so callers must never set its fields.
	 */
	private static final TrackInfo EMPTY = new TrackInfo();

	public String title;
	public String artist;
	public String album;
	public String year;
	/** No retriever key holds a description, so the tasks leave it null. */
	public String description;

	/** The shared "no tags" result, compared with ==. */
	public static TrackInfo empty() {
		return EMPTY;
	}

	/** The tags of the retriever's data source; empty() when it has none of them. */
	static TrackInfo read(MediaMetadataRetriever retriever) {
		TrackInfo info = new TrackInfo();
		info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		// description is not checked because read never sets it. With all four tags null, callers
		// can test for empty() with ==.
		if (info.title == null && info.artist == null && info.album == null && info.year == null) {
			return EMPTY;
		}
		return info;
	}
}
