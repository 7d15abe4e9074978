/*
 * Handles a queue of download requests one at a time on the service's worker thread, while cancels
 * also arrive on the main thread. A cancel intent is seen twice: onStartCommand marks its URI in
 * cancelledUris so a running copy loop stops at its next chunk, and onHandleIntent, reached after
 * all earlier requests, removes the mark so later requests for that URI run normally. Every
 * outcome is reported only as a broadcast that carries the URI in EXTRA_FROM_URI.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * An IntentService that downloads a URL to a local path, one request at a time, and broadcasts
 * DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR. The file is written under a temporary name
 * and renamed when complete, so a file at the target path is always whole.
 */
public class FileDownloader extends IntentService {

	private static final String ACTION_CANCEL = "com.cynoza.dangdut.remix.asyik.terbaru.FileDownloader.action.CANCEL";
	private static final String EXTRA_FROM_URI = "com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI";
	private static final String EXTRA_TO_PATH = "com.cynoza.dangdut.remix.asyik.terbaru.extra.TO_PATH";
	private static final String EXTRA_ACCEPT_HEADER = "com.cynoza.dangdut.remix.asyik.terbaru.extra.ACCEPT_HEADER";
	private static final String EXTRA_AUTOPLAY = "com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY";
	private static final String EXTRA_OVERWRITE = "com.cynoza.dangdut.remix.asyik.terbaru.extra.OVERWRITE";
	private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.cynoza.dangdut.remix.asyik.terbaru.extra.UNACCEPTABLE_MIME_TYPES";
	private static final String EXTRA_ERROR_MESSAGE = "com.cynoza.dangdut.remix.asyik.terbaru.extra.ERROR_MESSAGE";
	private static final String BROADCAST_DOWNLOADING = "com.cynoza.dangdut.remix.asyik.terbaru.FileDownloader.broadcast.DOWNLOADING";
	private static final String BROADCAST_DOWNLOADED = "com.cynoza.dangdut.remix.asyik.terbaru.FileDownloader.broadcast.DOWNLOADED";
	private static final String BROADCAST_CANCELLED = "com.cynoza.dangdut.remix.asyik.terbaru.FileDownloader.broadcast.CANCELLED";
	private static final String BROADCAST_ERROR = "com.cynoza.dangdut.remix.asyik.terbaru.FileDownloader.broadcast.ERROR";

	/**
	 * URIs whose download is to stop. Cancels arrive on the main thread while the worker thread
	 * downloads, hence the synchronized set.
	 */
	private final Set<String> cancelledUris = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super(FileDownloader.class.getSimpleName());
	}

	/**
	 * A cancel is recorded here, because the worker thread is busy with the download it cancels.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent && ACTION_CANCEL.equals(intent.getAction())) {
			cancelledUris.add(intent.getStringExtra(EXTRA_FROM_URI));
		}
		// Every intent is passed on, the cancel included, so the cancel is also queued for
		// onHandleIntent, where its mark is cleared.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fromUri = intent.getStringExtra(EXTRA_FROM_URI);

		if (ACTION_CANCEL.equals(intent.getAction())) {
			// The downloads queued before this cancel have all run, so its mark is dropped.
			cancelledUris.remove(fromUri);
			return;
		}

		String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
		File file = new File(toPath);

		// Without the overwrite flag, an existing target counts as done: DOWNLOADED is sent with
		// no DOWNLOADING before it, and nothing is fetched.
		if (!intent.getBooleanExtra(EXTRA_OVERWRITE, false) && file.exists()) {
			broadcastDownloaded(fromUri, toPath, autoplay);
			return;
		}

		Intent downloading = newBroadcast(BROADCAST_DOWNLOADING, fromUri);
		downloading.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(downloading);

		// Bytes go to toPath plus ".tmp", e.g. song.mp3.tmp, so a failed or cancelled download
		// never leaves a partial file at toPath.
		File tempFile = new File(toPath + ".tmp");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
			if (null != acceptHeader) {
				connection.setRequestProperty("Accept", acceptHeader);
			}

			int responseCode = connection.getResponseCode();
			// Any status other than 200 ends the request as an error; e.g. a 404 is reported as
			// "HTTP 404 Not Found".
			if (responseCode != HttpURLConnection.HTTP_OK) {
				broadcastError(fromUri, "HTTP " + responseCode + " " + connection.getResponseMessage());
				return;
			}

			// The MIME type without parameters such as "; charset=utf-8"
			String contentType = connection.getContentType();
			// E.g. "Audio/MPEG; charset=x" becomes "audio/mpeg", so list entries must be lower
			// case and have no parameters to match; with no Content-Type the check sees null.
			String mimeType = null != contentType ? contentType.split(";")[0].trim().toLowerCase(Locale.US) : null;
			ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
			if (null != unacceptableMimeTypes && unacceptableMimeTypes.contains(mimeType)) {
				broadcastError(fromUri, "Unacceptable MIME type: " + mimeType);
				return;
			}

			boolean cancelled = false;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(tempFile);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					// The mark is checked after each read and before its write, so a cancel takes
					// effect once the next chunk arrives, and that chunk is dropped.
					if (cancelledUris.contains(fromUri)) {
						cancelled = true;
						break;
					}
					out.write(buffer, 0, count);
				}
			}
			finally {
				out.close();
				in.close();
			}

			if (cancelled) {
				tempFile.delete();
				sendBroadcast(newBroadcast(BROADCAST_CANCELLED, fromUri));
			}
			else if (tempFile.renameTo(file)) {
				broadcastDownloaded(fromUri, toPath, autoplay);
			}
			else {
				tempFile.delete();
				broadcastError(fromUri, "Unable to write " + toPath);
			}
		}
		catch (IOException e) {
			// Connection, read and write failures all land here; the temporary file is deleted
			// whether or not it was ever created, and the exception's text becomes the message.
			tempFile.delete();
			broadcastError(fromUri, e.toString());
		}
		finally {
			if (null != connection) {
				connection.disconnect();
			}
		}
	}

	private Intent newBroadcast(String action, String fromUri) {
		Intent intent = new Intent(action);
		// Receivers' filters must list CATEGORY_DEFAULT to match these broadcasts, because every
		// category of an intent has to be in the filter.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		return intent;
	}

	private void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent intent = newBroadcast(BROADCAST_DOWNLOADED, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		intent.putExtra(EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(intent);
	}

	private void broadcastError(String fromUri, String errorMessage) {
		Intent intent = newBroadcast(BROADCAST_ERROR, fromUri);
		intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		sendBroadcast(intent);
	}
}
