/*
 * Binds a two-item Playlist through PlaylistAdapter into a RecyclerView inside a bare activity. It
 * checks the second row's title and description, that only the current track's row is activated,
 * and that a click on the row reports its track index to the listener.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {

	@Test
	public void bindsRowsAndReportsAClick() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Playlist playlist = new Playlist("test", Arrays.asList(
				new AudioItem("a.wav", AudioItem.SourceType.ASSET, "First", "One"),
				new AudioItem("b.wav", AudioItem.SourceType.ASSET, "Second", "Two")));
		// Index 1 is made current, so the second row is the one expected to be activated.
		playlist.setCurrentIndex(1);
		final List<Integer> clicks = new ArrayList<>();
		PlaylistAdapter adapter = new PlaylistAdapter(activity, new PlaylistAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int trackIndex) {
				clicks.add(trackIndex);
			}
		}, null, playlist, R.layout.audio_list_row_audio239569);
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(adapter);
		activity.setContentView(list);
		// Measuring and laying out at a fixed 720 by 1280 makes the RecyclerView create and bind
		// its rows; without this step getChildAt would find no children.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);

		View row = list.getChildAt(1);
		assertEquals("Second", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
		assertEquals("Two", ((TextView) row.findViewById(R.id.row_description)).getText().toString());
		// Activation marks the current track, so row 1 is activated and row 0 is not.
		assertTrue(row.isActivated());
		assertFalse(list.getChildAt(0).isActivated());

		row.performClick();
		// The listener receives the track index, 1, exactly once for the single click.
		assertEquals(Arrays.asList(1), clicks);
	}
}
