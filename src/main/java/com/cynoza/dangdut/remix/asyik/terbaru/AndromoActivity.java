package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Common base of the audio screens: lays out the screen through {@link #setContentView()}, sets up
 * its toolbar with an Up arrow to the start screen, and adds the shared options-menu entries.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/** Caches whether the parent (Up) activity of a screen is registered in this app. */
	public static class ParentReachability {
		private Boolean reachable;

		public boolean isReachable(Activity activity, String theme) {
			if (reachable == null) {
				reachable = false;
				if (activity instanceof AndromoActivity) {
					for (String name : ((AndromoActivity) activity).getParentClassNamesArray()) {
						Intent intent = new Intent().setClassName(activity, name);
						reachable |= intent.resolveActivityInfo(activity.getPackageManager(), 0) != null;
					}
				}
			}
			return reachable;
		}
	}

	protected Toolbar toolbar;

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	/** Called once the screen's views exist, with the toolbar colour (-1: none) and its text colour. */
	protected abstract void onToolbarSwatchReady(int color, int toolbarTextColor);

	/** Sets the screen's content view; called from {@link #onCreate(Bundle)}. */
	protected abstract void setContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null && isToolbarEnabled()) {
			setSupportActionBar(toolbar);
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null && isParentReachable()) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		TypedArray colors = obtainStyledAttributes(new int[] {R.attr.colorPrimary});
		int color = colors.getColor(0, -1);
		colors.recycle();
		onToolbarSwatchReady(color, toolbar != null ? 0xFFFFFFFF : -1);
	}

	protected void setToolbarTitle(int stringResId) {
		setTitle(stringResId);
		if (toolbar != null) {
			toolbar.setTitle(stringResId);
		}
	}

	/** Adds the entries every screen shares to its options menu. */
	protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean flag) {
		menu.add(Menu.NONE, R.id.preferences, Menu.CATEGORY_SECONDARY, R.string.options_menu_preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.preferences) {
			startActivity(new Intent(this, PodcastPreferences.class));
			return true;
		}
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
