package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * A live stream's status, as its server's 7.html status line gives it.
 */
public class FetchResult {
	/**
	 * online is 0 here, so a caller that skips the == check reads it as offline with no listeners.
	 */
	private static final FetchResult EMPTY = new FetchResult(0, 0, 0, 0, 0, 0, "");

	/** Non-zero when the server has a source connected. */
	public final int online;
	public final int currentListeners;
	public final int peakListeners;
	public final int maxListeners;
	public final int uniqueListeners;
	/** kbit/s */
	public final int bitrate;
	private final String streamTitle;

	/** Arguments in the order of the 7.html fields. */
	public FetchResult(int currentListeners, int online, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String streamTitle) {
		this.currentListeners = currentListeners;
		this.online = online;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.streamTitle = streamTitle;
	}

	/** The shared "no status" result, compared with ==. */
	public static FetchResult empty() {
		return EMPTY;
	}

	/** The song now playing; never null. */
	public String getStreamTitle() {
		return streamTitle;
	}
}
