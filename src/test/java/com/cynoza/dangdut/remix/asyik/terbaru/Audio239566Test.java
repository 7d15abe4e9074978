/*
 * Runs the Audio239566 screen under Robolectric with a single AudioService and a single playlist
 * manager that both screens bind to or are started on. runManager stands in for the system,
 * handing each started intent to the matching service by hand so the screens' requests finish
 * synchronously. One test plays a track from Audio239572 and then opens and closes Audio239566,
 * checking that the saved player state is "Stopped" while playback goes on. The other test drives
 * shuffle and repeat through the buttons and the menu, checking toasts, icons, tint and the
 * service's mode across recreation.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Menu;
import android.widget.ImageButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Audio239566's shuffle and repeat modes, switched by the control buttons and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class Audio239566Test {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new test instance for each test, so each test gets fresh services, kept for
	 * the whole test and across activity recreation.
	 */
	private final AudioService service = Robolectric.buildService(AudioService.class).create().get();
	private final Audio239566_PlaylistManager manager = Robolectric.buildService(Audio239566_PlaylistManager.class).create().get();
	private Audio239566 activity;

	/** Runs the managers and the player on the intents the screens start, as the system would. */
	private void runManager() {
		Intent intent;
		// Polls until no started intent is left, because handling one intent may start others.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String type = intent.getComponent().getClassName();
			if (type.equals(Audio239566_PlaylistManager.class.getName())) {
				manager.onHandleIntent(intent);
			} else if (type.equals(Audio239572_PlaylistManager.class.getName())) {
				// Unlike Audio239566's manager, Audio239572's manager is built new for each
				// intent.
				Robolectric.buildIntentService(Audio239572_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
			} else if (type.equals(AudioService.class.getName())) {
				service.onStartCommand(intent, 0, 1);
			}
			// Idling the main looper delivers whatever the service posted back before the next
			// intent is handled.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private ImageButton button(int id) {
		return (ImageButton) activity.findViewById(id);
	}

	private int icon(int id) {
		// The id of the drawable resource the icon was created from, e.g.
		// R.drawable.ic_repeat_one_black_24dp.
		return shadowOf(button(id).getDrawable()).getCreatedFromResId();
	}

	/** Active indicators carry the play button's tint, inactive ones a faded one. */
	private boolean active(int id) {
		// Compares the button's colour filter with the play button's.
		return button(id).getColorFilter().equals(button(R.id.play).getColorFilter());
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private Menu menu() {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
	}

	@Test
	public void leavingWhileAnotherScreensTrackPlaysSavesTheListAsStopped() {
		// Every data source reports a 180000 ms (three-minute) duration and prepares with no
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		// bindService from either screen receives this binder, so both screens talk to the same
		// service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(new Intent()));
		ActivityController<Audio239572> other = Robolectric.buildActivity(Audio239572.class).setup();
		runManager();
		RecyclerView list = (RecyclerView) other.get().findViewById(R.id.recycler);
		// Measuring and laying out the list at 720 by 1000 makes RecyclerView create its rows;
		// without this getChildAt returns null.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1000);
		// Taps the second row, at position 1.
		list.getChildAt(1).performClick();
		runManager();
		assertTrue(service.isPlaying());
		other.pause().stop().destroy();

		ActivityController<Audio239566> controller = Robolectric.buildActivity(Audio239566.class).setup();
		runManager();
		controller.pause().stop().destroy();
		// getPreferences(0) reads the activity's own private preferences, where leaving the screen
		// stored the player state.
		assertEquals("Stopped", controller.get().getPreferences(0).getString("playerState", null));
		// Closing Audio239566 leaves the other screen's track playing.
		assertTrue(service.isPlaying());
	}

	@Test
	public void buttonsAndMenuSwitchTheModesWhichOutliveRecreation() {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(new Intent()));
		ActivityController<Audio239566> controller = Robolectric.buildActivity(Audio239566.class).setup();
		runManager();
		activity = controller.get();
		// At start, neither indicator carries the play button's tint.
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
		// The mode reaches the service as well as the icon.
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
		// The latest toast is still the one from the last button tap.
		assertEquals(activity.getString(R.string.repeat_is_off), toast());
		assertTrue(active(R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(R.id.indicator_repeat));
		assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());

		controller.recreate();
		// The recreated activity may start the manager again, so its intents are drained once
		// more.
		runManager();
		activity = controller.get();
		// After recreation the menu's checked items show the saved modes.
		assertTrue(menu().findItem(R.id.shuffle_mode_on).isChecked());
		assertTrue(menu().findItem(R.id.repeat_mode_single).isChecked());
		assertTrue(active(R.id.indicator_shuffle));
		assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(R.id.indicator_repeat));
	}
}
