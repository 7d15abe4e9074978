/*
 * Covers two user paths on the Audio239576 screen with a real AudioService bound through the
 * shadow application. In the first, the user sets a ringtone from a row's context menu.
 * Write-settings is denied through the app-ops shadow, so the screen must send the user to the
 * system settings screen and then request storage. Only after both are granted may it start
 * SetRingtoneService with the track, a null folder and the ringtone type. In the second, shuffle
 * is turned on, the list is refreshed, and next is pressed twice from Track 2. runServices sends
 * AudioService intents to the service and all others to a new playlist manager; nextStarted passes
 * over started services until it finds one of the given class.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Audio239576Test {
	/**
	 * Each SetRingtoneService extra key is this prefix followed by a name such as AUDIO_ITEM.
	 */
	private static final String EXTRA = "com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.";
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void ringtoneFromContextMenuAsksWriteSettingsThenStorageThenStartsSetRingtoneService() {
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		// With the write-settings op errored, the screen finds no grant and has to ask for it
		// before anything else.
		shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		Audio239576 activity = Robolectric.setupActivity(Audio239576.class);
		runServices(service);

		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		recycler.layout(0, 0, 720, 1000);
		assertTrue(recycler.getChildAt(0).performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Entry 1 of the row's menu must be the ringtone label.
		assertEquals(activity.getString(R.string.audio_context_menu_ringtone), menu.getListView().getAdapter().getItem(1).toString());
		shadowOf(menu).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();

		// Write-settings first: the screen explains, then opens the system screen for it.
		android.support.v7.app.AlertDialog explain = (android.support.v7.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
		explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
		// nextStarted drops every intent it passes over, so this null check also empties the queue
		// up to this point.
		assertNull(nextStarted(SetRingtoneService.class));
		// The op is allowed before the result arrives, so the screen's re-check on return sees the
		// grant.
		shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);

		// Then storage: asked of the system with the sound type as request code.
		ShadowActivity.PermissionsRequest storage = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);
		assertNull(nextStarted(SetRingtoneService.class));
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The screen's callback is called directly with a grant and the request code the screen
		// chose, just as the system would deliver it.
		activity.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

		Intent start = nextStarted(SetRingtoneService.class);
		AudioItem item = start.getParcelableExtra(EXTRA + "AUDIO_ITEM");
		assertEquals("Track 1", item.title);
		// The playlist's uris are full asset paths, so it has no folder.
		assertEquals("Audio239576/track1.wav", item.uri);
		assertTrue(start.hasExtra(EXTRA + "AUDIO_FOLDER"));
		// The key is present but holds null, as the item's uri is already a full path.
		assertNull(start.getStringExtra(EXTRA + "AUDIO_FOLDER"));
		assertEquals(RingtoneManager.TYPE_RINGTONE, start.getIntExtra(EXTRA + "RINGTONE_TYPE", -1));
	}

	@Test
	public void aListRefreshedWithShuffleOnPlaysInAShuffledOrderFromItsCurrentTrack() {
		// A 180000 ms length means no track ends during the test on its own.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
		Audio239576 activity = Robolectric.setupActivity(Audio239576.class);
		runServices(service);
		// Shuffle is tapped before the refresh, so the refreshed list is built while shuffle is
		// on.
		activity.findViewById(R.id.indicator_shuffle).performClick();
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.refresh, 0);
		runServices(service);

		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		recycler.layout(0, 0, 720, 1000);
		// Child 1 is Track 2.
		recycler.getChildAt(1).performClick();
		runServices(service);
		Set<String> next = new HashSet<>();
		// Each next press must keep the service playing. The titles go into a set, so the order
		// they were heard in does not matter.
		for (int i = 0; i < 2; i++) {
			activity.findViewById(R.id.next).performClick();
			runServices(service);
			assertTrue(service.isPlaying());
			next.add(service.getTitle());
		}
		// In listed order Track 2 goes on to Track 3 and then stops.
		assertEquals(new HashSet<>(Arrays.asList("Track 1", "Track 3")), next);
	}

	/** Runs the playlist manager and the player on the intents the screen starts, as the system would. */
	private void runServices(AudioService service) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
				service.onStartCommand(intent, 0, 1);
			} else {
				// Each non-AudioService intent is run on a new manager built from that intent.
				Robolectric.buildIntentService(Audio239576_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Intent nextStarted(Class<?> type) {
		Intent intent;
		// Intents for other classes are taken off the queue and dropped; the method returns null
		// once the queue is empty.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (type.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}
}
