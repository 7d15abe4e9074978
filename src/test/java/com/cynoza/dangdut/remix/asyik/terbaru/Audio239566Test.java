package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ImageButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Audio239566's shuffle and repeat modes, switched by the control buttons and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class Audio239566Test {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioService service = Robolectric.buildService(AudioService.class).create().get();
	private final Audio239566_PlaylistManager manager = Robolectric.buildService(Audio239566_PlaylistManager.class).create().get();
	private Audio239566 activity;

	/** Runs the manager on the intents the screen starts, until the playlist has arrived. */
	private void runManager() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(Audio239566_PlaylistManager.class.getName())) {
				manager.onHandleIntent(intent);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private ImageButton button(int id) {
		return (ImageButton) activity.findViewById(id);
	}

	private int icon(int id) {
		return shadowOf(button(id).getDrawable()).getCreatedFromResId();
	}

	/** Active indicators carry the play button's tint, inactive ones a faded one. */
	private boolean active(int id) {
		return button(id).getColorFilter().equals(button(R.id.play).getColorFilter());
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private Menu menu() {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
	}

	@Test
	public void buttonsAndMenuSwitchTheModesWhichOutliveRecreation() {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(new Intent()));
		ActivityController<Audio239566> controller = Robolectric.buildActivity(Audio239566.class).setup();
		runManager();
		activity = controller.get();
		assertFalse(active(R.id.indicator_shuffle) || active(R.id.indicator_repeat));

		button(R.id.indicator_shuffle).performClick();
		assertEquals(activity.getString(R.string.audio_shuffle_is_on), toast());
		assertTrue(active(R.id.indicator_shuffle));
		button(R.id.indicator_shuffle).performClick();
		assertEquals(activity.getString(R.string.audio_shuffle_is_off), toast());
		assertFalse(active(R.id.indicator_shuffle));

		// The repeat button cycles off, one track, all tracks, off.
		button(R.id.indicator_repeat).performClick();
		assertEquals(activity.getString(R.string.repeating_current_song), toast());
		assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(R.id.indicator_repeat));
		assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
		button(R.id.indicator_repeat).performClick();
		assertEquals(activity.getString(R.string.repeating_all_songs), toast());
		assertEquals(R.drawable.ic_repeat_black_24dp, icon(R.id.indicator_repeat));
		assertTrue(active(R.id.indicator_repeat));
		button(R.id.indicator_repeat).performClick();
		assertEquals(activity.getString(R.string.repeat_is_off), toast());
		assertFalse(active(R.id.indicator_repeat));

		// The menu entries switch quietly: no toast.
		menu().performIdentifierAction(R.id.shuffle_mode_on, 0);
		menu().performIdentifierAction(R.id.repeat_mode_single, 0);
		assertEquals(activity.getString(R.string.repeat_is_off), toast());
		assertTrue(active(R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(R.id.indicator_repeat));
		assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());

		controller.recreate();
		runManager();
		activity = controller.get();
		assertTrue(menu().findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu().findItem(R.id.repeat_mode_single).isChecked());
		assertTrue(active(R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(R.id.indicator_repeat));
	}
}
