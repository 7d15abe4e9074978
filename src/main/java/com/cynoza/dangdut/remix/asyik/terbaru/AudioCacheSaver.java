package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * An IntentService that writes the AudioCacheMap it is given to a file in the app's files and
 * broadcasts SAVED, CANCELLED or ERROR with the file name
 */
public class AudioCacheSaver extends IntentService {

	private static final String EXTRA_AUDIO_CACHE = "com.cynoza.dangdut.remix.asyik.terbaru.extra.AUDIO_CACHE";
	private static final String EXTRA_FILENAME = "com.cynoza.dangdut.remix.asyik.terbaru.extra.FILENAME";
	private static final String BROADCAST_SAVED = "com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheSaver.broadcast.SAVED";
	private static final String BROADCAST_CANCELLED = "com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheSaver.broadcast.CANCELLED";
	private static final String BROADCAST_ERROR = "com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheSaver.broadcast.ERROR";

	/**
	 * Set when the service is stopped; a save not yet written is then cancelled. Volatile because
	 * onDestroy runs on the main thread and onHandleIntent on the worker thread.
	 */
	private volatile boolean cancelled;

	public AudioCacheSaver() {
		super(AudioCacheSaver.class.getSimpleName());
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(EXTRA_FILENAME);
		AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
		String action;

		try {
			// The JSON is built before the cancel check, so a stopped service writes nothing.
			String json = cache.toJson();
			if (cancelled) {
				action = BROADCAST_CANCELLED;
			}
			else {
				// MODE_PRIVATE replaces any earlier file of the same name rather than appending.
				OutputStreamWriter writer = new OutputStreamWriter(openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8");
				try {
					writer.write(json);
				}
				finally {
					// Closing flushes the writer; SAVED is set only after close succeeds, and a
					// failed close gives ERROR.
					writer.close();
				}
				action = BROADCAST_SAVED;
			}
		}
		catch (IOException | JSONException e) {
			action = BROADCAST_ERROR;
		}

		// Exactly one broadcast is sent per intent, whatever the outcome.
		Intent result = new Intent(action);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(EXTRA_FILENAME, fileName);
		sendBroadcast(result);
	}
}
