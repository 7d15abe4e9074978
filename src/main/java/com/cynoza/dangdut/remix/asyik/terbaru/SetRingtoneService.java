package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track (an asset, or a file from its URL) into the public Ringtones, Notifications or
 * Alarms folder, registers it with the media store as that kind of sound and makes it the default
 * one. Broadcasts RINGTONE_SET, or ERROR with a message.
 */
public class SetRingtoneService extends IntentService {
	private static final String PREFIX = "com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.";
	public static final String AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
	public static final String AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
	public static final String RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
	public static final String RINGTONE_SET = PREFIX + "RINGTONE_SET";
	public static final String ERROR = PREFIX + "ERROR";
	public static final String ERROR_MESSAGE = "com.cynoza.dangdut.remix.asyik.terbaru.extra.ERROR_MESSAGE";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
		String folder = intent.getStringExtra(AUDIO_FOLDER);
		// With no type given, the track becomes the ringtone.
		int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		Intent result;
		try {
			// save runs first; if it throws an IOException, the default sound is left as it was
			// and ERROR is sent.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, save(item, folder, type));
			result = new Intent(RINGTONE_SET);
		} catch (IOException e) {
			result = new Intent(ERROR).putExtra(ERROR_MESSAGE, e.toString());
		}
		// With a category set, only receivers whose filter lists CATEGORY_DEFAULT match.
		result.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(result);
	}

	/**
	 * Copies the track, under its own file name, into the public folder of the sound type and
	 * enters it in the media store as that kind of sound; returns its media-store URI.
	 */
	private Uri save(AudioItem item, String folder, int type) throws IOException {
		InputStream in;
		if (item.isAsset()) {
			in = getAssets().open((folder != null && !"".equals(folder)) ? folder + "/" + item.uri : item.uri);
		} else {
			in = new URL(item.uri).openStream();
		}
		// Alarm and notification get their own folders; any other type goes to Ringtones.
		String directory = (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS
				: (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS
				: Environment.DIRECTORY_RINGTONES;
		// The same file name serves for asset paths and URLs. For example, "a/b.mp3" gives
		// "b.mp3".
		String name = Uri.parse(item.uri).getLastPathSegment();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.title);
		// Taken from the extension alone; an unknown extension stores a null type.
		values.put(MediaStore.MediaColumns.MIME_TYPE,
				MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		// Cleared so the sound is not listed among the user's music.
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		ContentResolver resolver = getContentResolver();
		Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// From Android 10 on, the media store makes the file and the app writes it through the
			// store.
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			// The folder as the store keeps it, with a closing slash.
			String folderPath = directory + "/";
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, folderPath);
			// An entry (and its file) left from an earlier copy of the same file is replaced.
			try (Cursor old = resolver.query(table, new String[] { MediaStore.MediaColumns._ID },
					MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?",
					new String[] { name, folderPath }, null)) {
				// query may return null; the loop then deletes nothing.
				while ((old != null) && old.moveToNext()) {
					resolver.delete(ContentUris.withAppendedId(table, old.getLong(0)), null, null);
				}
			}
			// The row must exist before the copy, because the store creates the file that the copy
			// writes.
			uri = resolver.insert(table, values);
			if (uri == null) {
				throw new IOException("The media store did not take " + name);
			}
			// copy closes the stream, which finishes the file in the store.
			copy(in, resolver.openOutputStream(uri));
		} else {
			File dir = Environment.getExternalStoragePublicDirectory(directory);
			// The result is ignored. If the folder is still missing, FileOutputStream throws
			// FileNotFoundException, an IOException, and ERROR is broadcast.
			dir.mkdirs();
			File file = new File(dir, name);
			copy(in, new FileOutputStream(file));
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			// Read after copy has closed the file, so it is the size actually written.
			values.put(MediaStore.MediaColumns.SIZE, file.length());
			// An entry left from an earlier copy of the same file is replaced.
			resolver.delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { file.getAbsolutePath() });
			// Inserted after the delete, so the store keeps one row per path.
			uri = resolver.insert(table, values);
			if (uri == null) {
				throw new IOException("The media store did not take " + file);
			}
		}
		return uri;
	}

	/**
	 * Closes both streams, also when a read or write fails.
	 */
	private static void copy(InputStream from, OutputStream to) throws IOException {
		try (InputStream in = from; OutputStream out = to) {
			byte[] buffer = new byte[8192];
			// read returns -1 only at the end of the stream, so every chunk read is written.
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
		}
	}
}
