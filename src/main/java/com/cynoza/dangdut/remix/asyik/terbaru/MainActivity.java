/*
 * Shows nine titles and turns a tap into a launch: the first seven rows open the activities named
 * in SCREENS, and the last two hand off to the two store-link classes.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** Start screen: lists the app's screens and store links and opens the chosen one. */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	static final String[] SCREENS = {"Audio239566", "Audio239569", "Audio239571", "Audio239572", "Audio239576", "Audio239577", "Audio239579"};
	/**
	 * Must list the SCREENS titles in the same order, then the two store entries, because
	 * onItemClick maps a row back to its target by position alone.
	 */
	private static final int[] TITLES = {R.string.Audio239566_activity_title, R.string.Audio239569_activity_title,
			R.string.Audio239571_activity_title, R.string.Audio239572_activity_title, R.string.Audio239576_activity_title,
			R.string.Audio239577_activity_title, R.string.Audio239579_activity_title, R.string.Market205106_title,
			R.string.Market205107_title};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		setSupportActionBar((android.support.v7.widget.Toolbar) findViewById(R.id.toolbar));
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++) {
			titles[i] = getString(TITLES[i]);
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < SCREENS.length) {
			// The class is found by name, e.g. row 0 opens getPackageName() + ".Audio239566", so
			// renaming an activity breaks its row.
			startActivity(new Intent().setClassName(this, getPackageName() + "." + SCREENS[position]));
		} else if (position == SCREENS.length) {
			new Market205106().runIntent(this);
		} else {
			new Market205107().runIntent(this);
		}
	}
}
