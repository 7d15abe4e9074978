package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An IntentService that reads an AudioCacheMap from a file in the app's files, as AudioCacheSaver
 * wrote it, and broadcasts LOADED with the map, CANCELLED or ERROR, each with the file name
 */
public class AudioCacheLoader extends IntentService {

	private static final String EXTRA_AUDIO_CACHE = "com.cynoza.dangdut.remix.asyik.terbaru.extra.AUDIO_CACHE";
	private static final String EXTRA_FILENAME = "com.cynoza.dangdut.remix.asyik.terbaru.extra.FILENAME";
	private static final String BROADCAST_LOADED = "com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheLoader.broadcast.LOADED";
	private static final String BROADCAST_CANCELLED = "com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheLoader.broadcast.CANCELLED";
	private static final String BROADCAST_ERROR = "com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheLoader.broadcast.ERROR";

	/**
	 * Set when the service is stopped; a load not yet broadcast is then cancelled. Volatile because
	 * onDestroy runs on the main thread and onHandleIntent on the worker thread.
	 */
	private volatile boolean cancelled;

	public AudioCacheLoader() {
		super(AudioCacheLoader.class.getSimpleName());
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(EXTRA_FILENAME);
		Intent result = new Intent();
		result.addCategory(Intent.CATEGORY_DEFAULT);
		// The file name goes on every result, so a receiver can match the broadcast to its
		// request.
		result.putExtra(EXTRA_FILENAME, fileName);

		try {
			AudioCacheMap cache;
			// A file never saved yet loads as an empty cache, so that the service saves under its
			// name later.
			if (getFileStreamPath(fileName).exists()) {
				cache = AudioCacheMap.fromJson(read(fileName));
			}
			else {
				cache = new AudioCacheMap();
			}

			// Cancellation is checked after the read, so a load stopped mid-read broadcasts
			// CANCELLED without the map.
			if (cancelled) {
				result.setAction(BROADCAST_CANCELLED);
			}
			else {
				result.setAction(BROADCAST_LOADED);
				result.putExtra(EXTRA_AUDIO_CACHE, cache);
			}
		}
		catch (IOException | JSONException e) {
			// A missing file is not an error; only a failed read or unparsable JSON gives ERROR.
			result.setAction(BROADCAST_ERROR);
		}

		sendBroadcast(result);
	}

	/**
	 * Reads the whole file and decodes it as UTF-8, the encoding AudioCacheSaver writes.
	 */
	private String read(String fileName) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = openFileInput(fileName);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
		}
		finally {
			// Closed in finally so the stream is released even when a read throws.
			in.close();
		}
		return bytes.toString("UTF-8");
	}
}
