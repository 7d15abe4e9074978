/*
 * Shows the play modes as a single-choice list from play_mode_labels and checks the row of the
 * stored default. A tap saves the tapped row's PlayMode name in the default shared preferences.
 * The row index doubles as the constant's ordinal in both directions, so the label array must stay
 * in step with PlayMode.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** Lets the user choose the default play mode; stored by name under DEFAULT_PLAY_MODE. */
public class PodcastPreferencesFragment extends Fragment implements AdapterView.OnItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.podcast_preferences_fragment, container, false);
		// The labels follow the order of PlayMode's constants.
		list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.play_mode_labels)));
		// The stored mode's ordinal picks the row, e.g. the third constant checks the third label.
		list.setItemChecked(PodcastPreferences.getDefaultPlayMode(getActivity()).ordinal(), true);
		list.setOnItemClickListener(this);
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// values()[position] turns the row back into its constant, and apply() writes in the
		// background without blocking the UI thread.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
				.putString("DEFAULT_PLAY_MODE", PlayMode.values()[position].name()).apply();
	}
}
