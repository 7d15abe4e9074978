/*
 * Follows the track-info path of the Audio239572 screen. A long press on the first row opens a
 * context menu, and its first item shows a progress dialog while a background task reads tags. The
 * info dialog then shows those tags. The screen is bound to a real AudioService, and
 * runPlaylistManager runs each intent the screen sends its manager on a freshly built manager.
 * Tags are registered on Robolectric's metadata retriever for the data source built from the first
 * asset's descriptor. The AsyncTask executor is replaced by a list, so the test decides when the
 * tag read runs.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audio239572Test {

	@Test
	public void trackInfoOfAnAssetTrackShowsItsTags() throws Exception {
		// The screen binds to a real AudioService, as on a device.
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), service.onBind(null));
		Audio239572 activity = Robolectric.setupActivity(Audio239572.class);
		// The manager has to load the playlist before layout, or the recycler would have no rows
		// to show.
		runPlaylistManager(activity);

		// The retriever's data source is keyed by the asset's offset, so these are track1.wav's tags.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		// Opening the same asset the screen opens gives the same start offset, so with the
		// transform above this key matches the source the screen's retriever is given.
		AssetFileDescriptor asset = activity.getAssets().openFd("Audio239572/track1.wav");
		DataSource track1 = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
		// Only the offset enters the key, so the descriptor can be closed once the key is built.
		asset.close();
		ShadowMediaMetadataRetriever.addMetadata(track1, MediaMetadataRetriever.METADATA_KEY_TITLE, "Begadang");
		ShadowMediaMetadataRetriever.addMetadata(track1, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Rhoma Irama");
		ShadowMediaMetadataRetriever.addMetadata(track1, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Soneta Volume 1");
		ShadowMediaMetadataRetriever.addMetadata(track1, MediaMetadataRetriever.METADATA_KEY_YEAR, "1978");
		// The tag-reading task is held back here and run once the progress dialog shows.
		List<Runnable> background = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);

		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		// RecyclerView creates no child views until it is measured and laid out. At 720 by 1000 px
		// the first row exists as child 0.
		recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		recycler.layout(0, 0, 720, 1000);
		View row = recycler.getChildAt(0);
		assertEquals("Track 1", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
		assertTrue(row.performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Entry 0 of the menu must be the track-info label before it is clicked.
		assertEquals(activity.getString(R.string.audio_context_menu_track_info), menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);

		// The screen shows its dialogs by id. This test expects id 3 to be the progress dialog and
		// id 2 the info dialog.
		Dialog progress = shadowOf(activity).getDialogById(3);
		assertTrue(progress instanceof ProgressDialog);
		assertTrue(progress.isShowing());

		// Exactly one task must be queued, the tag read. Running it on this thread and then idling
		// the main looper delivers its result to the screen.
		assertEquals(1, background.size());
		background.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric's removeDialog forgets the dialog without dismissing it.
		assertNull(shadowOf(activity).getDialogById(3));
		Dialog info = shadowOf(activity).getDialogById(2);
		assertTrue(info.isShowing());
		assertEquals("Begadang", text(info, R.id.title_text));
		assertEquals("Rhoma Irama", text(info, R.id.artist_text));
		assertEquals("Soneta Volume 1", text(info, R.id.album_text));
		assertEquals("1978", text(info, R.id.year_text));
		// No tag holds a description, so the track's own one shows.
		assertEquals("Placeholder tone 1", text(info, R.id.description_text));
	}

	/** Runs the playlist manager on each intent the screen sends it, as the service would. */
	private static void runPlaylistManager(Audio239572 activity) {
		Intent intent;
		// Intents for any other component are taken off the queue and dropped. Each manager intent
		// gets a new manager built from it, and the idle after each one lets its answer reach the
		// screen before the next intent.
		while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
			if (Audio239572_PlaylistManager.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildIntentService(Audio239572_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	private static String text(Dialog dialog, int id) {
		TextView view = (TextView) dialog.findViewById(id);
		// A hidden view gives null instead of its text, so an assert on a field that should show
		// fails rather than passing on stale text.
		return (view.getVisibility() == View.VISIBLE) ? view.getText().toString() : null;
	}
}
