/*
 * Settings screen that hosts PodcastPreferencesFragment in the podcast_pref_content container. It
 * uses the layout's toolbar as the action bar, and the up button closes the screen. The static
 * getDefaultPlayMode lets other code read the DEFAULT_PLAY_MODE preference as a PlayMode without
 * opening this screen. When the activity stops, it tells AdManager.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class PodcastPreferences extends AppCompatActivity
{

	protected Toolbar toolbar;

	/**
	 * Reads the default shared preferences. For example, a stored "STREAM" or no stored value both
	 * give PlayMode.STREAM. valueOf throws if the stored string is not the exact name of a
	 * PlayMode constant.
	 */
	public static PlayMode getDefaultPlayMode(Context context)
	{
		PlayMode value = PlayMode.STREAM;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		if(prefs != null)
		{
			String mode = prefs.getString("DEFAULT_PLAY_MODE", PlayMode.STREAM.name());
			value = PlayMode.valueOf(mode);
		}
		return value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_preferences_layout);
		// replace, rather than add, leaves a single preferences fragment in the container each
		// time onCreate runs.
		getSupportFragmentManager().beginTransaction().replace(R.id.podcast_pref_content, new PodcastPreferencesFragment()).commit();

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		// Without a toolbar in the layout, any action bar supplied by the theme is configured
		// below.
		if(toolbar != null)
		{
			setSupportActionBar(toolbar);
		}
		ActionBar actionBar = getSupportActionBar();

		if(actionBar != null)
		{
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setTitle(R.string.options_menu_preferences);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
		{
			// Home finishes the activity. The call still falls through to super, and the return
			// value comes from there.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// AdManager is told after the framework's own stop handling has finished.
		AdManager.onActivityStopped(this);
	}

}
