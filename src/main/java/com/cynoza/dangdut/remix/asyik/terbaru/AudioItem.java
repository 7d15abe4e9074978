package com.cynoza.dangdut.remix.asyik.terbaru;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist. For an asset the uri is its path in the assets (relative to the
 * playlist's folder when that is set); otherwise it is the URL of the file or stream.
 */
public class AudioItem implements Parcelable {

	/** Where a track comes from, named by the strings of the track-types arrays. */
	public enum SourceType {
		/** A file in the app's assets: type "asset". */
		ASSET("asset"),
		/** A file on a server, which may be cached: type "remote". */
		REMOTE("remote"),
		/** A live stream: type "stream". */
		LIVE_STREAM("stream"),
		/** A playlist file (.m3u) in the assets that expands into the tracks it lists: type "playlist". */
		PLAYLIST("playlist");

		/** The track-type string. */
		public final String type;

		SourceType(String type) {
			this.type = type;
		}

		public boolean isLiveStream() {
			return this == LIVE_STREAM;
		}

		/** The source a track type names; for an unknown type, REMOTE for a URL, else ASSET. */
		public static SourceType of(String type, String uri) {
			for (SourceType source : values()) {
				if (source.type.equals(type)) {
					return source;
				}
			}
			return ((uri != null) && uri.contains("://")) ? REMOTE : ASSET;
		}
	}

	public String title;
	public String artist;
	public String album;
	public String year;
	public String description;
	public String uri;
	public SourceType source;

	public AudioItem(String uri, SourceType source, String title, String description) {
		this.uri = uri;
		this.source = source;
		this.title = title;
		this.description = description;
	}

	/** The "no item" sentinel. */
	public static AudioItem empty() {
		// Empty strings rather than nulls, so that isSameAs matches this only against another
		// ASSET item with an empty URI and title.
		return new AudioItem("", SourceType.ASSET, "", "");
	}

	/** The file is in the assets. */
	public boolean isAsset() {
		return source == SourceType.ASSET;
	}

	/** The track is a file on a server or a stream, so its URI is worth sharing. */
	public boolean isRemote() {
		return (source == SourceType.REMOTE) || (source == SourceType.LIVE_STREAM);
	}

	/** Only remote files can be downloaded into the cache. */
	public boolean isCacheable() {
		return source == SourceType.REMOTE;
	}

	/** Same track: same source, URI and title. */
	public boolean isSameAs(AudioItem other) {
		// A LIVE_STREAM and a REMOTE item with the same URI and title are different tracks.
		return (other != null) && (source == other.source) && TextUtils.equals(uri, other.uri)
				&& TextUtils.equals(title, other.title);
	}

	/** Either may be null; two nulls count as the same. */
	public static boolean isSameTrack(AudioItem a, AudioItem b) {
		return (a == null) ? (b == null) : a.isSameAs(b);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		// The source is written by name, so it must not be null here, and createFromParcel must
		// read it back with valueOf.
		dest.writeString(source.name());
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads keep the written order: uri,
			// source, title, description.
			AudioItem item = new AudioItem(in.readString(), SourceType.valueOf(in.readString()), in.readString(), in.readString());
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
