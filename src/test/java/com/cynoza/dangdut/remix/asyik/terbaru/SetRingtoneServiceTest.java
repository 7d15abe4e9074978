/*
 * Drives SetRingtoneService under Robolectric by calling onHandleIntent directly with an asset
 * track, a folder and a RingtoneManager type. It then judges the outcome by the last broadcast the
 * application sent, and reads back the media store and the system default sound of that type. A
 * success must leave the default pointing at a media-store row with the right flag, path and
 * bytes. A repeat call must leave one row for the track, and an asset that can't be opened must
 * broadcast an error naming the file and set no default.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs the service synchronously on the test thread, so every row and default it sets exists
	 * on return. Only the newest broadcast is returned, which skips those left by earlier calls in
	 * the same test; if the service sent none, get(-1) throws.
	 */
	private Intent setSound(String uri, int type) {
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.AUDIO_ITEM",
				new AudioItem(uri, AudioItem.SourceType.ASSET, "Track 1", ""));
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.AUDIO_FOLDER", "Audio239566");
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_TYPE", type);
		Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		return broadcasts.get(broadcasts.size() - 1);
	}

	@Test
	public void assetTrackBecomesTheDefaultAlarm() throws Exception {
		// Robolectric can't close a media-store file on this JDK (java.io is not opened to it), so
		// the copy of the first entry goes to memory.
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		// Id 1 is the row the first insert into this test's empty media store receives, so the
		// service's write to that entry lands in copy.
		shadowOf(app.getContentResolver()).registerOutputStream(
				ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1), copy);
		Intent broadcast = setSound("track1.wav", RingtoneManager.TYPE_ALARM);

		assertEquals("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_SET", broadcast.getAction());
		Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
		// Reading through the default alarm URI both proves a default was set and finds the row it
		// names: IS_ALARM must be 1 and the relative path must sit under the alarms directory.
		try (Cursor row = app.getContentResolver().query(alarm, new String[] {
				MediaStore.Audio.AudioColumns.IS_ALARM, MediaStore.MediaColumns.RELATIVE_PATH }, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals(1, row.getInt(0));
			assertTrue(row.getString(1).startsWith(Environment.DIRECTORY_ALARMS));
		}
		// Copies the asset in 8192-byte chunks until read returns -1, so the comparison covers the
		// whole file byte for byte.
		try (InputStream asset = app.getAssets().open("Audio239566/track1.wav")) {
			ByteArrayOutputStream track = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = asset.read(buffer)) != -1; ) {
				track.write(buffer, 0, n);
			}
			assertArrayEquals(track.toByteArray(), copy.toByteArray());
		}
	}

	@Test
	public void settingATrackTwiceReplacesTheEarlierEntry() {
		// The first call's broadcast is discarded; the second call for the same file must still
		// report success.
		setSound("track2.wav", RingtoneManager.TYPE_RINGTONE);
		Intent broadcast = setSound("track2.wav", RingtoneManager.TYPE_RINGTONE);

		assertEquals("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_SET", broadcast.getAction());
		// Exactly one row named track2.wav means the second call replaced the first entry rather
		// than adding one beside it, and that row's id must be the one the default ringtone URI
		// points at.
		try (Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] { "track2.wav" }, null)) {
			assertEquals(1, rows.getCount());
			assertTrue(rows.moveToFirst());
			assertEquals(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE),
					ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, rows.getLong(0)));
		}
	}

	@Test
	public void unreadableTrackEndsInError() {
		Intent broadcast = setSound("missing.wav", RingtoneManager.TYPE_ALARM);

		assertEquals("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.ERROR", broadcast.getAction());
		assertTrue(broadcast.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.ERROR_MESSAGE").contains("missing.wav"));
		// A null default shows the failed call set nothing for the alarm type.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
	}
}
