package com.cynoza.dangdut.remix.asyik.terbaru;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status from the 7.html page of its (Shoutcast) server. Run with the
 * stream's URL; the page is fetched from the root of the same server.
 */
public class Fetcher extends TrackInfoTask<String> {

	/** Receives the status on the UI thread. */
	public interface DownloadListener {

		/** The status; FetchResult.empty() after an error. */
		void onFetched(FetchResult result);

		/**
		 * The status could not be read, before onFetched(FetchResult.empty()). Codes: -1 the server
		 * answered with an HTTP error, -3 the page is no status line (both with the returned
		 * HTML), -2 no answer (with the exception's message).
		 */
		default void onError(String html, int errorCode) {
		}
	}

	private final DownloadListener listener;
	private String errorHtml;
	/**
	 * Zero means the run had no error. The code and the HTML are read in onPostExecute.
	 */
	private int errorCode;

	public Fetcher(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	protected FetchResult doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			URL stream = new URL(urls[0]);
			URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
			connection = (HttpURLConnection) page.openConnection();
			// The server sends the stream itself instead of the page unless the client looks like
			// a browser.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			// getResponseCode throws IOException when there is no answer, which gives -2.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// getErrorStream may give null, so the HTML passed with -1 may be null.
				return fail(read(connection.getErrorStream()), -1);
			}
			String html = read(connection.getInputStream());
			FetchResult result = parse(html);
			return result != null ? result : fail(html, -3);
		} catch (IOException e) {
			return fail(e.getMessage(), -2);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// onError comes first, then onFetched with the empty result.
		if (errorCode != 0) {
			listener.onError(errorHtml, errorCode);
		}
		listener.onFetched((FetchResult) result);
	}

	private FetchResult fail(String html, int code) {
		errorHtml = html;
		errorCode = code;
		return FetchResult.empty();
	}

	/**
	 * The page's body is current listeners, status, peak, max, unique listeners, bitrate and the
	 * song title, comma-separated; the title may hold commas itself. Null when it is not.
	 */
	private static FetchResult parse(String html) {
		// Tags are removed before the split, and the limit of 7 keeps commas in the title.
		// "<body>3,1,5,50,2,128,A, B</body>" gives the title "A, B".
		String[] fields = html.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (fields.length < 7) {
			return null;
		}
		try {
			// A non-number in any of the first six fields means the page is not a status line.
			return new FetchResult(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			// Decoded as UTF-8 whatever charset the server names.
			return out.toString("UTF-8");
		} finally {
			// Closed even when reading throws.
			in.close();
		}
	}
}
