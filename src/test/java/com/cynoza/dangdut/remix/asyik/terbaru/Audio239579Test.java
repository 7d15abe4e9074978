/*
 * Checks the Audio239579 screen's toolbar share button and its stop and go-to-current-track menu
 * items while a track plays. The test builds a real AudioService and one playlist manager.
 * runStartedServices sends each queued service intent to one of them by class name and idles the
 * main looper so replies reach the screen. The layout helper measures and lays out the list at a
 * fixed width and a given height. RecyclerView has no child rows until it is laid out, and a short
 * height lets the test see whether the list scrolled.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Audio239579Test {
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private Audio239579_PlaylistManager manager;

	@Test
	public void toolbarShareAndMenuStopAndGoToCurrentTrack() {
		// A 180000 ms length keeps the track playing through the whole test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		manager = Robolectric.buildService(Audio239579_PlaylistManager.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(new Intent()));
		Audio239579 activity = Robolectric.setupActivity(Audio239579.class);
		runStartedServices();

		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler);
		// At 1000 px tall the list lays out enough rows for child index 2 to exist.
		layout(list, 1000);
		// Child 2 is Track 3, the title the share text must carry.
		list.getChildAt(2).performClick();
		runStartedServices();
		assertTrue(service.isPlaying());

		activity.findViewById(R.id.share).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Track 3", share.getStringExtra(Intent.EXTRA_TEXT));

		// A list one row high shows only the first row until it is scrolled to the playing one.
		layout(list, 10);
		LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
		// At 10 px only the first row is on screen, so the first visible position is 0 before the
		// menu item is used.
		assertEquals(0, rows.findFirstVisibleItemPosition());
		// The menu item only requests a scroll. The second layout applies it, after which position
		// 2, the playing track, comes first.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.goto_current_track));
		layout(list, 10);
		assertEquals(2, rows.findFirstVisibleItemPosition());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.stop));
		runStartedServices();
		assertTrue(service.isStopped());
	}

	/** Hands each service intent the screen sends to the playlist manager or the audio service. */
	private void runStartedServices() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(Audio239579_PlaylistManager.class.getName())) {
				manager.onHandleIntent(intent);
			} else if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
				service.onStartCommand(intent, 0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void layout(RecyclerView list, int height) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, height);
	}
}
