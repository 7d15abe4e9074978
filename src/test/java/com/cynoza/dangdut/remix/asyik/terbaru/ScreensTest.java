/*
 * Builds each audio screen activity with a real AudioService bound in place of the system's.
 * runServices then handles every service the screen starts, synchronously, through the managers
 * and the player. The first test reports the service as disconnected before the screen stops and
 * checks that stopping still leaves no bound connection. The second long-clicks the first track,
 * asks for its info, then recreates the activity while the background work is held back, and
 * checks that dialog 2 shows on the new instance.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the audio screens share: service binding across stops, and track info across a rotation. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One service instance per test is used both for binding and for every started intent
	 * addressed to AudioService.
	 */
	private final AudioService service = Robolectric.buildService(AudioService.class).create().get();

	@Before
	public void bindAudioService() {
		// Binding to AudioService returns this service's binder, so the screens talk to the same
		// instance that runServices drives.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(new Intent()));
	}

	/** Runs the managers and the player on the intents the screens start, as the system would. */
	private void runServices() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		// Loops until no started service is left, since handling one intent may start more.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			if (type == AudioService.class) {
				service.onStartCommand(intent, 0, 1);
			} else {
				Method onHandleIntent = type.getDeclaredMethod("onHandleIntent", Intent.class);
				onHandleIntent.setAccessible(true);
				// Each manager is built fresh with its intent, and onHandleIntent is called by
				// reflection because it is protected.
				onHandleIntent.invoke(Robolectric.buildService((Class<android.app.Service>) type, intent).create().get(), intent);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void stoppingAfterTheServiceWentAwayStillUnbinds() throws Exception {
		Class<?>[] screens = {Audio239566.class, Audio239569.class, Audio239571.class, Audio239572.class,
				Audio239576.class, Audio239577.class, Audio239579.class};
		for (Class<?> type : screens) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity((Class<? extends Activity>) type).setup();
			runServices();
			// The connections are copied before calling each one, so a callback that changes the
			// bound set cannot disturb the loop.
			for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
				connection.onServiceDisconnected(new ComponentName(app, AudioService.class));
			}
			screen.pause().stop();
			// Stopping has to unbind even though the connection was already told the service went
			// away.
			assertEquals(type.getSimpleName(), 0, shadowOf(app).getBoundServiceConnections().size());
			screen.destroy();
		}
	}

	@Test
	public void assetTrackInfoSurvivesARotationWhileTheListReloads() throws Exception {
		Class<?>[] screens = {Audio239566.class, Audio239569.class, Audio239572.class, Audio239576.class,
				Audio239577.class, Audio239579.class};
		for (Class<?> type : screens) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class<? extends Activity>) type).setup();
			runServices();
			List<Runnable> background = new ArrayList<>();
			// Async tasks started from here are collected instead of run, which holds the tag read
			// until after the rotation.
			ShadowPausedAsyncTask.overrideExecutor(background::add);
			RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recycler);
			// Layout at 720 by 1000 creates the rows, so the first child exists for the long
			// click.
			list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 720, 1000);
			assertTrue(list.getChildAt(0).performLongClick());
			AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.audio_context_menu_track_info), menu.getListView().getAdapter().getItem(0).toString());
			shadowOf(menu).clickOnItem(0);

			// Rotated while the tags are read; the new screen's list is loaded by its manager, which has not run yet.
			controller.recreate();
			Activity screen = controller.get();
			// Robolectric keeps shown dialogs to itself, so the progress dialog is restored here as the framework does.
			Method onCreateDialog = type.getDeclaredMethod("onCreateDialog", int.class);
			Method onPrepareDialog = type.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class);
			// Id 3 is created and prepared on the new activity.
			onPrepareDialog.invoke(screen, 3, onCreateDialog.invoke(screen, 3));
			// The held tasks now finish and post their results to the recreated screen.
			for (Runnable task : background) {
				task.run();
			}
			shadowOf(Looper.getMainLooper()).idle();
			// The dialog check comes before runServices, so the new list has not been loaded when
			// the track info shows.
			assertTrue(type.getSimpleName(), shadowOf(screen).getDialogById(2).isShowing());
			runServices();
			controller.pause().stop().destroy();
		}
	}
}
