/*
 * Drives a music screen made of a RecyclerView playlist, a controls bar with play, pause,
 * previous, next, shuffle and repeat buttons, a seek bar, and per-row context actions for track
 * info, sharing, caching and setting a track as ringtone, notification or alarm sound. Playback
 * runs in a bound AudioService. The activity drives it through direct calls and through intents,
 * and the service reports back through broadcasts handled by AudioServiceReceiver. Playlists are
 * either built in place or loaded, saved and expanded by the Audio239566_PlaylistManager service,
 * which hands its result over through a static cached slot and a broadcast to
 * PlaylistManagerReceiver. Shuffle and repeat modes are kept in SharedPreferences and mirrored
 * into both the local and the service playlist, which can end up being the same object. Binding
 * and receiver registration happen in onStart and are undone in onStop, so callbacks must cope
 * with a null or stale audioService.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cynoza.dangdut.remix.asyik.terbaru.AudioService.PlaybackState;
import com.cynoza.dangdut.remix.asyik.terbaru.CacheItem.CacheState;
import com.cynoza.dangdut.remix.asyik.terbaru.Playlist.AdvanceReason;
import com.cynoza.dangdut.remix.asyik.terbaru.Playlist.ExpandMode;
import com.cynoza.dangdut.remix.asyik.terbaru.Playlist.RepeatMode;
import com.cynoza.dangdut.remix.asyik.terbaru.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own click listener for the controls and as PlaylistAdapter's item-click and
 * context-menu listener. Dialog ids 2 and 3 are the track info view and the lookup spinner.
 * Context menu group ids select the action, and item ids carry the row index.
 */
public class Audio239566 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	private static boolean enabled = true;
	/**
	 * Shared by every instance; isParentReachable asks it whether the "material" parent screen can
	 * be reached.
	 */
	private static AndromoActivity.ParentReachability helper;
	/**
	 * Last swatch color from onToolbarSwatchReady, painted as the background of the controls bar.
	 */
	private int toolbarColor;
	/**
	 * Mirrors the text last put on the title view. It is saved with the instance state, restored
	 * in onCreate, and compared with the no_track string when playback stops.
	 */
	private String statusText;
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private boolean cacheServiceBound;
	private AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cancelled and dropped in onStop so no cache walk outlives the visible screen.
	 */
	private Audio239566.CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog. It is captured when state is saved, reapplied by a posted
	 * scrollTo in onPrepareDialog, and reset to 0 for each fresh lookup.
	 */
	int trackInfoScrollY;
	/**
	 * The six trackInfo strings hold the content of dialog 2 between a lookup and onPrepareDialog
	 * and survive recreation through the saved state. A null or empty string hides its section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details dialog 3 is fetching. Every lookup outcome and every cancel clear it, and
	 * finding it non-null after recreation marks a lookup that was under way.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * Running lookup task, kept so that cancelling the spinner or destroying the activity can
	 * cancel it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Uri of the last live stream whose fetch came back empty. It is written from a handler-posted
	 * runnable and read by hasNewHtml before the next lookup, and volatile makes the write visible
	 * across threads.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track resources must be expanded by the playlist manager instead of built in
	 * place. It decides whether onStop saves the playlist and whether onRestart reloads or
	 * re-expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next adapter setup or service connection starts track 0. onCreate clears it.
	 */
	private boolean pendingPlaylistRefresh;
	private boolean retainingConfig;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Null until onCreateOptionsMenu runs, or when the menu drops the refresh item. While it is
	 * null, startRefreshAnimation only records startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item. It is saved and restored with the instance
	 * state.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	private Playlist playlist;
	private CacheController pendingCacheLoad;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 marks the accent as unresolved; onCreate fills it from AppUtils only in that case.
	 */
	int accentColor = -1;
	/**
	 * Menu group (1 ringtone, 2 notification, 3 alarm) and row index of a ringtone request waiting
	 * for a permission answer, with -1 meaning none. The group number also serves as the runtime
	 * permission request code.
	 */
	private int pendingRingtoneType = -1;
	private int pendingRingtonePosition = -1;
	/**
	 * Replaced from PodcastPreferences on every onStart.
	 */
	private PlayMode playerType;
	/**
	 * Single Toast reused by showToast, so a new mode message replaces the text of the one on
	 * screen.
	 */
	private Toast toast = null;
	/**
	 * activeColor tints enabled controls and lit indicators, and inactiveColor tints unlit
	 * indicators. applyToolbarColor overwrites both values set in the constructor.
	 */
	private int activeColor;
	private int inactiveColor;
	/**
	 * These flags decide which context menu entries are offered and whether a selected one is
	 * acted on.
	 */
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareMenuEnabled;
	/**
	 * serviceBound becomes true in onServiceConnected. serviceStartRequested marks a bind call
	 * that has not connected yet, so onStart does not bind twice and onStop still unbinds a
	 * connection that never completed.
	 */
	private boolean serviceBound;
	private boolean serviceStartRequested;
	// Toggled by the blink runnable to flash the current time while paused
	private boolean blinkVisible;
	/**
	 * Created in the constructor, so it posts to the thread that built the activity. Lookup
	 * callbacks use it to touch dialogs and fields there.
	 */
	private final Handler handler;
	/**
	 * -1 until onCreate reads the rotation of the default display.
	 */
	private int displayRotation;

	/**
	 * Sets defaults that hold until onCreate and onStart run. Both colors start equal and are
	 * replaced by applyToolbarColor once the theme or swatch is known.
	 */
	public Audio239566() {
		this.playerType = PlayMode.STREAM;
		this.activeColor = -536870913;
		this.inactiveColor = -536870913;
		this.ringtoneEnabled = true;
		this.notificationEnabled = true;
		this.alarmEnabled = true;
		this.shareEnabled = true;
		this.shareMenuEnabled = true;
		this.serviceBound = false;
		this.serviceStartRequested = false;
		this.blinkVisible = false;
		this.handler = new Handler();
		this.displayRotation = -1;
	}

	static {
		helper = new AndromoActivity.ParentReachability();
		enabled = true;
	}
	/**
	 * Wires the controls, restores saved dialog and menu state, and then gets a playlist in one of
	 * three ways. If the manager is already loading or expanding, the activity waits for its
	 * broadcast. If the resources need expanding, it asks the manager to load the saved file.
	 * Otherwise it builds the playlist in place and attaches the adapter at once, which is the
	 * only way an adapter exists before a PlaylistManagerReceiver broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setToolbarTitle(R.string.Audio239566_activity_title);
		ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
		if(stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated root keeps the id from its own layout rather than taking one
			// from the stub.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if(inflated == null) {
				// A failed inflate hides the stub.
				stub.setVisibility(View.GONE);
			}
		}

		// Buttons are looked up lazily and cached. updatePlayPauseButtons makes the same null
		// check, so whichever runs first fills the fields.
		if(this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if(this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if(this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton) this.findViewById(R.id.prev);
		if(button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) this.findViewById(R.id.next);
		if(button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) this.findViewById(R.id.indicator_shuffle);
		if(button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) this.findViewById(R.id.indicator_repeat);
		if(button != null) {
			button.setOnClickListener(this);
		}

		this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
		// Row changes never resize the RecyclerView itself, which lets adapter updates skip a full
		// relayout.
		this.recyclerView.setHasFixedSize(true);
		this.layoutManager = new LinearLayoutManager(this);

		this.recyclerView.setLayoutManager(this.layoutManager);
		if(this.accentColor == -1) {
			this.accentColor = AppUtils.getAccentColor(this);
		}

		boolean restoringTrackInfo;
		// Keys read here must match those written in onSaveInstanceState exactly.
		// restoringTrackInfo is true when a lookup was pending or the info dialog was open, and it
		// shortens the playlist max age below.
		if(savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			this.gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = this.gettingTrackInfoItem != null || this.showingTrackInfo;

			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			// Putting the saved status back on the title view keeps the last text visible before
			// the service connects.
			if(this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}

			this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		this.pendingPlaylistRefresh = false;
		// A load or expand started by an earlier instance is not restarted. Its broadcast reaches
		// the receiver that onStart registers.
		if(Audio239566_PlaylistManager.isLoadingOrExpanding(this)) {
			// On a fresh start the expandable and refresh flags are worked out here; after
			// recreation they came from the saved state.
			if(savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio239566_track_types, R.array.Audio239566_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}

			// Only an expand restarts the spinner; a plain load runs without it.
			if(Audio239566_PlaylistManager.isExpanding(this)) {
				this.startRefreshAnimation();
			}
		} else {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio239566_track_types, R.array.Audio239566_track_files);
			if(this.playlistExpandable) {
				this.needRefreshAction = true;

				long maxAge;
				// A saved playlist older than a day is ignored and
				// triggers an expand. While track info is being restored, the max age is 0, so a
				// saved file does not count as fresh.
				if(!this.showingTrackInfo && !restoringTrackInfo) {
					maxAge = DateUtils.DAY_IN_MILLIS;
				} else {
					maxAge = 0L;
				}

				this.loadPlaylist(maxAge);
			} else {
				// Uses the same id, expand mode, preference modes and class name as
				// expandPlaylist, but fills the tracks directly from the four resource arrays.
				Playlist.Builder expander = new Playlist.Builder(this);
				expander.id = "Audio239566/playlist_721756_671315_239566";
				expander.withTracks(this, R.array.Audio239566_track_files, R.array.Audio239566_track_titles, R.array.Audio239566_track_descriptions, R.array.Audio239566_track_types);
				expander.expandMode = ExpandMode.AUTOMATIC;
				expander.shuffleMode = this.getShuffleMode();
				expander.repeatMode = this.getRepeatMode();
				expander.className = this.getClass().getName();
				this.playlist = expander.build();
				this.setupRecyclerAdapter();
			}
		}

		// The hardware volume keys change media volume on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.attach(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
		WindowManager m = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();
		if(d != null) {
			this.displayRotation = d.getRotation();
		}

		// -1 means there is no swatch text color yet, so applyToolbarColor takes its colors from
		// the toolbar theme.
		this.applyToolbarColor(-1);

	}
	/**
	 * A swatchRgb of -1 leaves the controls background unchanged. A title color of -1 makes
	 * applyToolbarColor fall back to theme colors.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchRgb, int swatchTitleTextColor) {
		if(swatchRgb != -1) {
			this.toolbarColor = swatchRgb;
			LinearLayout controls = (LinearLayout)this.findViewById(R.id.music_controls);
			if(controls != null) {
				controls.setBackgroundColor(this.toolbarColor);
			}
		}

		this.applyToolbarColor(swatchTitleTextColor);
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.audio_main);
	}
	/**
	 * Reads the play mode, binds the audio service once, registers the three receivers and
	 * refreshes the seek bar. Each receiver field is null-checked, so a second onStart without an
	 * onStop in between does not register twice, and onStop sets them back to null.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		this.playerType = PodcastPreferences.getDefaultPlayMode(this);
		Intent intent;
		if(!this.serviceBound && !this.serviceStartRequested) {
			this.serviceStartRequested = true;
			// The START action and player type 0 travel with the bind intent. The service
			// reference itself arrives only through playerServiceConnection.
			intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
			// Binding creates the service if it is not running.
			this.bindService(intent, this.playerServiceConnection, Context.BIND_AUTO_CREATE);
		}

		IntentFilter filter;
		if(this.audioServiceReceiver == null) {
			filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.STATE_CHANGED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.POSITION_CHANGED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.TRACK_CHANGED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Audio239566.AudioServiceReceiver();
			if(this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, filter);
			}
		}


		if(this.ringtoneReceiver == null) {
			filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new Audio239566.SetRingtoneReceiver();
			if(this.ringtoneReceiver != null) {
				this.registerReceiver(this.ringtoneReceiver, filter);
			}
		}


		if(this.playlistReceiver == null) {
			filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.playlistReceiver = new Audio239566.PlaylistManagerReceiver();
			if(this.playlistReceiver != null) {
				this.registerReceiver(this.playlistReceiver, filter);
			}
		}

		// If the service has not connected yet this only disables the seek bar; onServiceConnected
		// calls it again.
		this.updateSeekBar();
	}
	/**
	 * Saves the playlist unless the manager is already writing it, cancels the cache walk, unbinds
	 * the service and unregisters every receiver that onStart set up. audioService keeps its
	 * reference until onDestroy.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(this.playlistExpandable && !Audio239566_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylistFile();
		}

		if(this.cacheSyncTask != null) {
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}

		// Also unbinding when only serviceStartRequested is set covers a bind that never reached
		// onServiceConnected. Both flags are cleared, so the next onStart binds again.
		if(this.serviceBound || this.serviceStartRequested) {
			this.unbindService(this.playerServiceConnection);
			this.serviceBound = false;
			this.serviceStartRequested = false;
		}


		if(this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}


		if(this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}


		if(this.playlistReceiver != null) {
			this.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		// With trackTitleView null, the next updateSeekBar reloads the title from the service
		// instead of keeping stale text.
		this.trackTitleView = null;
		this.seekBar = null;
		this.stopRefreshAnimation();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Acts only for expandable playlists. It re-expands when the manager's last status is EXPANDED
	 * and reloads a saved file up to a day old when it is SAVED; any other status keeps the
	 * current playlist.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(this.playlistExpandable) {
			AdManager.refresh();
			PlaylistStatus status = Audio239566_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if(status == PlaylistStatus.SAVED) {
				this.loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}

	}
	/**
	 * Stores the list position and playback fields whenever the screen loses focus.
	 * retainingConfig is set again only by onRetainCustomNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		this.savePreferences();
		this.retainingConfig = false;
	}
	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Cancels a running lookup and drops the item and service references, so a late callback finds
	 * no task to clear.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}

		this.gettingTrackInfoItem = null;
		this.audioService = null;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Audio239566_activity_title);
	}
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}
	@Override
	protected boolean isParentReachable() {
		return helper.isReachable(this, "material");
	}
	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	/**
	 * Writes everything onCreate reads back. The scroll offset is taken from the dialog's
	 * ScrollView only while the info dialog is showing; otherwise the key is left out and onCreate
	 * reads it back as 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(this.gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.gettingTrackInfoItem);
		}

		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if(this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if(scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * Besides inflating the menu, it captures refreshMenuItem. If startRefreshAnimation ran before
	 * the menu existed, startProgressWhenReady is set and the spinner starts now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if(this.shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Without the refresh action the item is removed and refreshMenuItem is nulled, so later
		// animation calls only toggle the flag.
		if(this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if(this.startProgressWhenReady) {
				this.startRefreshAnimation();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}
	/**
	 * Share, stop, refresh and goto report handled. The shuffle items report false even after
	 * changing the mode, so the superclass also sees them, and the repeat items count as handled
	 * only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		Intent intent;
		switch(item.getItemId()) {
			case R.id.share:
				// Prefers the service's live title unless it equals the no_track placeholder, then
				// appends the uri of a remote item. Example: title "Song" on a remote item gives
				// listening_to formatted with "Song", followed by a space and the uri. With no
				// service track it uses the playlist's current item, and with nothing at all it
				// uses the app name.
				String shareText = "";
				if(this.audioService != null && this.audioService.hasTrack()) {
					String trackTitle = this.audioService.getTitle();
					if(trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(this.getString(R.string.no_track))) {
						shareText = this.getString(R.string.listening_to, trackTitle);
					}

					AudioItem currentItem = this.audioService.getCurrentItem();
					if(currentItem != null && currentItem.isRemote()) {
						if(shareText.length() > 0) {
							shareText = shareText + " ";
						}
						shareText = shareText + currentItem.uri;
					}
				} else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
					shareText = this.getListeningToText(this.playlist.getCurrentItem());
				}

				String text = shareText.length() == 0 ? this.getString(R.string.listening_to, AppUtils.getAppName(this, this.accentColor)) : shareText;
				intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT", text);
				this.startActivity(intent);
				handled = true;
				break;
			case R.id.stop:
				if(this.audioService != null) {
					intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// Saving first stores the visible row, which setupRecyclerAdapter scrolls back to
				// once the rebuilt playlist arrives.
				this.savePreferences();
				this.expandPlaylist();
				getEventName();
				this.getActivityTitleForAnalytics();
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				this.setPlaylistMode(ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				this.setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if(this.playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if(this.playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if(this.playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				} else {
					handled = false;
				}
				break;
			case R.id.goto_current_track:
				if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
					this.layoutManager.scrollToPosition(this.playlist.getCurrentIndex());
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			default:
				handled = false;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Dialog 2 wraps the track info view, which is inflated here once and refilled by
	 * onPrepareDialog. Dialog 3 is the spinner shown while a lookup runs. Closing dialog 2 by
	 * button or by cancel clears showingTrackInfo, so it is not reopened after recreation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
			case 2:
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Audio239566.this.showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Audio239566.this.showingTrackInfo = false;
					}
				}).create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the spinner cancels the lookup and removes dialog 3. The next
				// showDialog(3) then builds a new dialog, and onPrepareDialog starts a new lookup.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(Audio239566.this.trackInfoTask != null) {
							Audio239566.this.trackInfoTask.cancel(true);
							Audio239566.this.trackInfoTask = null;
							Audio239566.this.gettingTrackInfoItem = null;
							Audio239566.this.removeDialog(3);
						}

					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}
	/**
	 * Runs on every showDialog. For dialog 2 each of the artist, album, year, stream and
	 * description sections shows its heading, divider and text only when its string is non-empty,
	 * and the title falls back to track_has_no_title. For dialog 3 it starts the lookup for
	 * gettingTrackInfoItem and stores the task so it can be cancelled.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		final ScrollView scrollView;
		if(id == 2) {
			if(this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if(titleText != null) {
					if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						titleText.setText(this.trackInfoTitle);
					} else {
						titleText.setText(this.getString(R.string.track_has_no_title));
					}
				}

				final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if(artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if(artistText != null) {
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if(artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if(artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if(artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}

					if(albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}

					if(albumText != null) {
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if(albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}

					if(albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}

					if(albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}

					if(yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}

					if(yearText != null) {
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if(yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}

					if(yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}

					if(yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}

					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}

					if(shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if(shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}

					if(shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}

					if(shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if(descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The scroll back to the saved offset is posted so it runs after the new
						// text is laid out. It is only restored when a description exists.
						scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, Audio239566.this.trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if(descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}

					if(descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}

					if(descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if(id == 3) {
			final AudioItem item = this.gettingTrackInfoItem;
			if(item != null) {
				// Streams are queried as a whole through Fetcher. A uri equal to lastBadHtml
				// skips the network and shows an empty result.
				if(item.source.isLiveStream()) {
					if(this.hasNewHtml(item.uri)) {
						this.gettingTrackInfoItem = item;
						Fetcher.DownloadListener streamCallback = new Fetcher.DownloadListener() {
							@Override
							public void onFetched(FetchResult result) {
								Audio239566.this.showTrackInfo(item, result);
							}
						};
						Fetcher fetcher = new Fetcher(streamCallback);
						// Stored before execute, so a cancel from the spinner reaches the running
						// fetch.
						this.trackInfoTask = fetcher;
						fetcher.execute(item.uri);
					} else {
						this.showTrackInfo(item, FetchResult.empty());
					}
				} else {
					this.gettingTrackInfoItem = item;
					// Shared by the asset and remote lookups. A null info or an empty info title
					// falls back to the item's title. Artist, album and year become empty when
					// info is null, and the stream section is always empty for files.
					TrackInfoListener fileCallback = new TrackInfoListener() {
						@Override
						public void onTrackInfo(final TrackInfo info) {
							Audio239566.this.trackInfoTask = null;
							Audio239566.this.gettingTrackInfoItem = null;
							if(Audio239566.this.handler != null) {
								Audio239566.this.handler.post(new Runnable() {
									@Override
									public void run() {
										Audio239566.this.removeDialog(3);
										if(info != null && info.title != null && info.title.length() > 0) {
											Audio239566.this.trackInfoTitle = info.title;
										} else {
											Audio239566.this.trackInfoTitle = item.title;
										}
										Audio239566.this.trackInfoArtist = info != null ? info.artist : "";
										Audio239566.this.trackInfoAlbum = info != null ? info.album : "";
										Audio239566.this.trackInfoYear = info != null ? info.year : "";
										Audio239566.this.trackInfoShoutcast = "";
										Audio239566.this.trackInfoDescription = item.description;
										Audio239566.this.trackInfoScrollY = 0;
										Audio239566.this.showingTrackInfo = true;
										Audio239566.this.showDialog(2);
									}
								});
							}
						}
					};
					// Assets are opened under the playlist folder when one is set. Example: folder
					// "audio" and uri "a.mp3" open "audio/a.mp3", while a null or empty folder
					// opens "a.mp3". An open failure clears the lookup and removes the spinner.
					if(item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(fileCallback);
						this.trackInfoTask = assetTask;
						try {
							String uri = item.uri;
							String folder = this.playlist != null ? this.playlist.folder : null;
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							assetTask.execute(this.getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							this.trackInfoTask = null;
							this.gettingTrackInfoItem = null;
							if(this.handler != null) {
								this.handler.post(new Runnable() {
									@Override
									public void run() {
										Audio239566.this.removeDialog(3);
									}
								});
							}
						}
					} else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(fileCallback);
						this.trackInfoTask = remoteTask;
						remoteTask.execute(item.uri);
					}
				}
			} else {
				// Without an item there is nothing to look up, so the spinner is removed as soon
				// as the handler runs.
				if(this.handler != null) {
					this.handler.post(new Runnable() {
						@Override
						public void run() {
							Audio239566.this.removeDialog(3);
							Audio239566.this.gettingTrackInfoItem = null;
						}
					});
				}

			}
		}
	}

	/**
	 * Checks the submenu entries that match the modes currently read from preferences. An
	 * unexpected repeat value checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
		SubMenu subMenu;
		MenuItem checkedItem;
		if(modeItem != null) {
			subMenu = modeItem.getSubMenu();
			if(subMenu != null) {
				if(this.getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					checkedItem = subMenu.findItem(R.id.shuffle_mode_off);
				} else {
					checkedItem = subMenu.findItem(R.id.shuffle_mode_on);
				}

				if(checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		modeItem = menu.findItem(R.id.repeat_mode);
		if(modeItem != null) {
			subMenu = modeItem.getSubMenu();
			if(subMenu != null) {
				int checkedId;
				switch(this.getRepeatMode()) {
					case OFF:
						checkedId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;
					default:
						checkedId = R.id.repeat_mode_off;
				}

				checkedItem = subMenu.findItem(checkedId);
				if(checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainCustomNonConfigurationInstance();
	}
	/**
	 * Gate for most service-facing UI. It is true only when both exist and the service's playlist
	 * isSameAs this one.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist());
	}
	/**
	 * Each entry carries the row index as its item id and the action as its group id, which
	 * onContextItemSelected switches on. Info is offered only when the row has an item, and the
	 * ringtone entry also needs telephony.
	 */
	@Override
	public final void onCreateContextMenu(ContextMenu menu, int trackIndex) {
		if(this.playlist != null && this.playlist.isValidIndex(trackIndex)) {
			AudioItem item = this.playlist.getItem(trackIndex);
			if(item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if(this.ringtoneEnabled && this.hasTelephony()) {
				menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
			}

			if(this.notificationEnabled) {
				menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
			}

			if(this.alarmEnabled) {
				menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
			}

			if(this.shareEnabled) {
				menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
			}
		}

	}
	/**
	 * An item id of -1 carries no row and goes to the superclass, as does any unknown group.
	 * Groups 1 to 3 check write settings first and storage permission second. Every handled group
	 * returns true whether or not it acted.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled;
		int itemId = item.getItemId();
		if(itemId != -1) {
			switch(item.getGroupId()) {
				case 1:
					if(this.ringtoneEnabled) {
						if(this.canWriteSettings()) {
							this.requestRingtonePermission(1, itemId);
						} else {
							this.requestWriteSettingsPermission(1, itemId);
						}
					}
					break;
				case 2:
					if(this.notificationEnabled) {
						if(this.canWriteSettings()) {
							this.requestRingtonePermission(2, itemId);
						} else {
							this.requestWriteSettingsPermission(2, itemId);
						}
					}
					break;
				case 3:
					if(this.alarmEnabled) {
						if(this.canWriteSettings()) {
							this.requestRingtonePermission(3, itemId);
						} else {
							this.requestWriteSettingsPermission(3, itemId);
						}
					}
					break;
				case 4:
					if(this.shareEnabled) {
						Intent shareIntent;
						if(this.playlist != null) {
							AudioItem shareItem = this.playlist.getItem(itemId);
							if(shareItem != null) {
								String listeningText = this.getListeningToText(shareItem);
								String text = listeningText.length() == 0 ? this.getString(R.string.listening_to, AppUtils.getAppName(this, this.accentColor)) : listeningText;
								shareIntent = new Intent("android.intent.action.SEND");
								shareIntent.setType("text/plain");
								shareIntent.putExtra("android.intent.extra.TEXT", text);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								shareIntent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}

						if(shareIntent != null) {
							this.startActivity(shareIntent);
						}
					}
					break;
				case 6:
					if(this.playlist != null) {
						AudioItem infoItem = this.playlist.getItem(itemId);
						if(infoItem != null) {
							infoItem.source.isLiveStream();
							// Showing dialog 3 is what starts the lookup: onPrepareDialog picks
							// the stream or file path for this item.
							this.gettingTrackInfoItem = infoItem;
							this.showDialog(3);
						}
					}
					break;
				// Downloads go straight to the cache service when it is bound. Otherwise a
				// DOWNLOAD intent carrying the uri and autoplay flag starts the service. Live
				// streams and non-cacheable items are skipped, and group 12 differs only by
				// autoplay being false.
				case 11:
					if(this.playlist != null) {
						AudioItem downloadItem = this.playlist.getItem(itemId);
						if(downloadItem != null && downloadItem.isCacheable() && !downloadItem.source.isLiveStream()) {
							if(this.audioCacheService != null) {
								this.audioCacheService.startDownload(downloadItem.uri, false, true);
							} else {
								Intent downloadIntent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", downloadItem.uri);
								downloadIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", true);
								this.startService(downloadIntent);
							}

							getEventName();
							this.getActivityTitleForAnalytics();
						}
					}
					break;
				case 12:
					if(this.playlist != null) {
						AudioItem downloadItem = this.playlist.getItem(itemId);
						if(downloadItem != null && downloadItem.isCacheable() && !downloadItem.source.isLiveStream()) {
							if(this.audioCacheService != null) {
								this.audioCacheService.startDownload(downloadItem.uri, false, false);
							} else {
								Intent downloadIntent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", downloadItem.uri);
								downloadIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", false);
								this.startService(downloadIntent);
							}
						}
					}
					break;
				case 13:
					if(this.playlist != null && this.audioCacheService != null) {
						AudioItem cancelItem = this.playlist.getItem(itemId);
						if(cancelItem != null) {
							this.audioCacheService.cancelDownload(cancelItem.uri);
						}
					}
					break;
				case 14:
					this.playTrackAt(itemId);
					getEventName();
					this.getActivityTitleForAnalytics();
					break;
				case 15:
					this.playTrackAt(itemId);
					getEventName();
					this.getActivityTitleForAnalytics();
					break;
				// Pause and stop act only when the service plays this very playlist and the row is
				// playable. startIndex and autoplay are reset before the intent goes out.
				case 16:
					if(this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isPlayable(itemId)) {
						this.audioService.startIndex = 0;
						this.audioService.setAutoplay(false);
						Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
						this.startService(pauseIntent);
					}
					break;
				case 17:
					if(this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isPlayable(itemId)) {
						this.audioService.startIndex = 0;
						this.audioService.setAutoplay(false);
						Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
						this.startService(stopIntent);
					}
					break;
				// Resets the cached size recorded for the row's uri to 0, and also seeks the
				// service to 0 when it plays this playlist. The rows are redrawn only when one of
				// these happened.
				case 18:
					if(this.audioService != null && this.playlist != null) {
						boolean changed;
						if(this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isPlayable(itemId)) {
							this.audioService.startIndex = 0;
							this.audioService.setAutoplay(false);
							this.audioService.seekTo(0);
							if(this.audioCacheService != null) {
								this.audioCacheService.setItemSize(this.playlist.getUri(itemId), 0);
							}

							changed = true;
						} else if(this.audioCacheService != null) {
							this.audioCacheService.setItemSize(this.playlist.getUri(itemId), 0);
							changed = true;
						} else {
							changed = false;
						}

						if(changed) {
							RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the row's cached file through the bound cache service, or through a
				// DELETE intent when it is not bound.
				case 19:
					if(this.playlist != null) {
						AudioItem deleteItem = this.playlist.getItem(itemId);
						if(deleteItem != null) {
							if(this.audioCacheService != null) {
								this.audioCacheService.deleteItem(deleteItem.uri);
							} else {
								Intent deleteIntent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", deleteItem.uri);
								this.startService(deleteIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}
	/**
	 * Play hands the whole playlist to the service and asks to start at the playlist's current
	 * index, or at 0 without a playlist. Previous and next go through the service only when it
	 * plays this playlist. Otherwise they just move the local current index and redraw the rows so
	 * the highlight follows.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		if(v != null) {
			int viewId = v.getId();
			if(viewId == R.id.play) {
				if(this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.startIndex = 0;
					intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TRACK_INDEX", this.playlist != null?this.playlist.getCurrentIndex():0);
					intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
					this.startService(intent);
					getEventName();
					this.getActivityTitleForAnalytics();
				}
			} else if(viewId == R.id.pause) {
				if(this.audioService != null) {
					intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
			} else if(viewId == R.id.stop) {
				if(this.audioService != null) {
					intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
			} else if(viewId == R.id.prev) {
				if(this.isPlayingCurrentPlaylist()) {
					intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				} else {
					if(this.playlist != null) {
						this.playlist.previous();
						RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if(viewId == R.id.next) {
				if(this.isPlayingCurrentPlaylist()) {
					intent = new Intent(this.audioService.getSkipAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				} else {
					if(this.playlist != null) {
						this.playlist.advance(AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if(viewId == R.id.indicator_shuffle) {
				// Toggles between the two shuffle modes and names the new state in a toast.
				if(this.getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					this.setPlaylistMode(ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				} else {
					this.setPlaylistMode(ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			} else if(viewId == R.id.indicator_repeat) {
				String message;
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, naming the new mode in a
				// toast.
				switch(this.getRepeatMode()) {
					case OFF:
						message = this.getString(R.string.repeating_current_song);
						this.setRepeatMode(RepeatMode.ONE_TRACK, message);
						break;
					case ONE_TRACK:
						message = this.getString(R.string.repeating_all_songs);
						this.setRepeatMode(RepeatMode.ALL_TRACKS, message);
						break;
					case ALL_TRACKS:
						message = this.getString(R.string.repeat_is_off);
						this.setRepeatMode(RepeatMode.OFF, message);
						break;
					default:
						break;
				}

			}
		}
	}
	/**
	 * Negative indices come from rows without a position and are ignored.
	 */
	@Override
	public final void onItemClick(int trackIndex) {
		if(trackIndex >= 0) {
			this.playTrackAt(trackIndex);
			getEventName();
			this.getActivityTitleForAnalytics();
		}

	}

	/**
	 * The same listener serves both buttons and tells them apart by its which argument.
	 */
	private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		(new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
	}
	/**
	 * Records the request, then does one of three things: shows a rationale, asks for storage
	 * permission with the group number as request code, or, when permission is already held, maps
	 * group 1, 2 or 3 to the ringtone, notification or alarm type and starts at once. A runtime
	 * answer arrives in onRequestPermissionsResult.
	 */
	private void requestRingtonePermission(int ringtoneType, int position) {
		this.pendingRingtoneType = ringtoneType;
		this.pendingRingtonePosition = position;
		if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				String message = this.getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which) {
							// Any answer but the positive button drops the pending request.
							case DialogInterface.BUTTON_NEGATIVE:
								Audio239566.this.pendingRingtoneType = -1;
								Audio239566.this.pendingRingtonePosition = -1;
								return;
							case DialogInterface.BUTTON_POSITIVE:
								// The pending group is passed as the request code so
								// onRequestPermissionsResult can tell which sound type was asked
								// for.
								ActivityCompat.requestPermissions(Audio239566.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audio239566.this.pendingRingtoneType);
								return;
							default:
								Audio239566.this.pendingRingtoneType = -1;
								Audio239566.this.pendingRingtonePosition = -1;
						}

					}
				};
				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Audio239566.this.pendingRingtoneType = -1;
						Audio239566.this.pendingRingtonePosition = -1;
					}
				};
				this.showConfirmDialog(message, clickListener, cancelListener);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, ringtoneType);
			}
		} else {
			switch(ringtoneType) {
				case 1:
					this.startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					this.startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					this.startSetRingtone(position, RingtoneManager.TYPE_ALARM);
			}

			// The request finished synchronously, so nothing is left pending.
			this.pendingRingtoneType = -1;
			this.pendingRingtonePosition = -1;
		}

	}
	/**
	 * Offers to open the system write settings screen for this package. The result returns to
	 * onActivityResult under request code 50, which checks again and continues the pending
	 * request.
	 */
	private void requestWriteSettingsPermission(int ringtoneType, int position) {
		this.pendingRingtoneType = ringtoneType;
		this.pendingRingtonePosition = position;
		String message = this.getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String packageUri;
				Intent settingsIntent;
				switch(which) {
					case DialogInterface.BUTTON_NEGATIVE:
						Audio239566.this.pendingRingtoneType = -1;
						Audio239566.this.pendingRingtonePosition = -1;
						break;
					case DialogInterface.BUTTON_POSITIVE:
						settingsIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
						packageUri = "package:com.cynoza.dangdut.remix.asyik.terbaru";
						settingsIntent.setData(Uri.parse(packageUri));
						Audio239566.this.startActivityForResult(settingsIntent, 50);
						break;
					default:
						Audio239566.this.pendingRingtoneType = -1;
						Audio239566.this.pendingRingtonePosition = -1;
				}

			}
		};
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Audio239566.this.pendingRingtoneType = -1;
				Audio239566.this.pendingRingtonePosition = -1;
			}
		};
		this.showConfirmDialog(message, clickListener, cancelListener);

	}

	/**
	 * Maps the request code back from menu group to RingtoneManager type. A denial or an empty
	 * result does nothing. The pending fields are cleared afterwards in every case, including
	 * codes this activity did not issue.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode) {
			case 1:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.startSetRingtone(this.pendingRingtonePosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.startSetRingtone(this.pendingRingtonePosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					this.startSetRingtone(this.pendingRingtonePosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		this.pendingRingtoneType = -1;
		this.pendingRingtonePosition = -1;
	}

	/**
	 * ringtoneType is a RingtoneManager type (1, 2 or 4), not the menu group. Streams cannot be
	 * set, and the RINGTONE type is refused when hasTelephony returns false.
	 */
	private void startSetRingtone(int position, int ringtoneType) {
		// Storage must be mounted first, then a playlist, a valid row, a non-stream item and, for
		// ringtones, telephony. Each failure shows a toast naming the sound type. The item,
		// playlist folder and type go to SetRingtoneService.
		if("mounted".equals(Environment.getExternalStorageState())) {
			if(this.playlist != null) {
				AudioItem item = null;
				if(this.playlist.isValidIndex(position)) {
					item = this.playlist.getItem(position);
				}

				if(item != null) {
					if(item.source.isLiveStream()) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						boolean hasTelephony = this.hasTelephony();
						if(!hasTelephony) {
							if(ringtoneType == RingtoneManager.TYPE_RINGTONE) {
								Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
								return;
							}
						}

						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
						intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						this.startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Request 50 is the write settings screen. If permission is now granted and a request is
	 * pending, the flow resumes with the storage check; otherwise the request is dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 50) {
			if(this.canWriteSettings()) {
				if(this.pendingRingtoneType != -1 && this.pendingRingtonePosition != -1) {
					this.requestRingtonePermission(this.pendingRingtoneType, this.pendingRingtonePosition);
				}
			} else {
				this.pendingRingtoneType = -1;
				this.pendingRingtonePosition = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds share text from an item. An empty title falls back to the uri with no extras.
	 * Otherwise the non-empty artist, album and year follow in brackets, joined by commas.
	 * Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". A remote
	 * item adds a space and its uri, and the result is formatted into listening_to.
	 */
	private String getListeningToText(AudioItem item) {
		String infoText = "";
		if(item != null) {
			infoText = item.title;
			if(infoText == null || infoText.length() <= 0) {
				infoText = "";
				if(item != null && item.uri != null && item.uri.length() > 0) {
					infoText = item.uri;
				}
			} else {
				String artist = item.artist;
				String album = item.album;
				String year = item.year;
				boolean hasArtist = false;
				boolean hasAlbum = false;
				boolean hasYear = false;
				if(artist != null && artist.length() > 0) {
					hasArtist = true;
				}

				if(album != null && album.length() > 0) {
					hasAlbum = true;
				}

				if(year != null && year.length() > 0) {
					hasYear = true;
				}

				if(hasArtist || hasAlbum || hasYear) {
					infoText = infoText + " (";
					if(hasArtist) {
						infoText = infoText + artist;
						if(hasAlbum) {
							infoText = infoText + ", " + album;
						}

						if(hasYear) {
							infoText = infoText + ", " + year;
						}
					} else if(hasAlbum) {
						infoText = infoText + album;
						if(hasYear) {
							infoText = infoText + ", " + year;
						}
					} else if(hasYear) {
						infoText = infoText + year;
					}

					infoText = infoText + ")";
				}

				if(item.isRemote()) {
					if(infoText.length() > 0) {
						infoText = infoText + " ";
					}

					infoText = infoText + item.uri;
				}
			}
		}

		return this.getString(R.string.listening_to, infoText);
	}

	/**
	 * Returns true when the phone type is anything but PHONE_TYPE_NONE, and also when no
	 * TelephonyManager is available.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = true;
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			if(phoneType != TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = true;
			} else {
				hasTelephony = false;
			}
		}

		return hasTelephony;
	}
	/**
	 * The SAVE intent names only the file. The playlist itself travels through the manager's
	 * static cached slot, which is set before the service starts.
	 */
	private void savePlaylistFile() {
		Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.action.SAVE", null, this, Audio239566_PlaylistManager.class);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", "Audio239566_playlist.json");
		Audio239566_PlaylistManager.setCachedPlaylist(this.playlist);
		this.startService(intent);
	}
	/**
	 * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver answers
	 * the latter by expanding.
	 */
	private void loadPlaylist(long maxAgeMs) {
		Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.action.LOAD", null, this, Audio239566_PlaylistManager.class);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", "Audio239566_playlist.json");
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
		this.startService(intent);
	}
	/**
	 * Seeds the cached slot with a playlist carrying the id, modes and class name but no tracks,
	 * passes the four track array resource ids, and asks the manager to save after expanding. The
	 * spinner runs until PLAYLIST_EXPANDED arrives or an ERROR_EXPANDING status.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio239566_PlaylistManager.class);
		Playlist.Builder expander = new Playlist.Builder(this);
		expander.id = "Audio239566/playlist_721756_671315_239566";
		expander.expandMode = ExpandMode.AUTOMATIC;
		expander.shuffleMode = this.getShuffleMode();
		expander.repeatMode = this.getRepeatMode();
		expander.className = this.getClass().getName();
		Audio239566_PlaylistManager.setCachedPlaylist(expander.build());
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILES_RES_ID", R.array.Audio239566_track_files);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio239566_track_titles);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio239566_track_descriptions);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio239566_track_types);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", "Audio239566_playlist.json");
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		this.startService(intent);
		this.startRefreshAnimation();
	}
	/**
	 * Moves the current index even when nothing can play. Playback starts only when the adapter
	 * has an item at the index and the service is known. If the service is not bound, the play
	 * intent is also used to bind, and onServiceConnected refreshes the seek bar instead of this
	 * method.
	 */
	private void playTrackAt(int index) {
		if(this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
		if((adapter != null ? adapter.getItem(index) : null) != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.startIndex = 0;
			this.audioService.setAutoplay(false);
			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TRACK_INDEX", index);
			this.startService(intent);
			// Clearing the cached view makes the next updateSeekBar load the new track's title.
			this.trackTitleView = null;
			if(!this.serviceBound) {
				this.serviceStartRequested = true;
				this.bindService(intent, this.playerServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				this.updateSeekBar();
			}
		}

	}
	/**
	 * If the menu item is not ready yet, the flag makes onCreateOptionsMenu start the spinner
	 * later.
	 */
	private void startRefreshAnimation() {
		if(this.refreshMenuItem != null) {
			MenuItemCompat.setActionView(this.refreshMenuItem, R.layout.refresh_progress);
			this.startProgressWhenReady = false;
		} else {
			this.startProgressWhenReady = true;
		}

	}
	void stopRefreshAnimation() {
		if(this.refreshMenuItem != null) {
			MenuItemCompat.setActionView(this.refreshMenuItem, (View) null);
		}

		this.startProgressWhenReady = false;
	}
	/**
	 * Writes the mode into the local and the service playlist, stores it as PLAYLIST_MODE, and
	 * toasts message when it is non-empty. The service copy is reshuffled only when its order
	 * differs from the local one, so a playlist shared by both is not shuffled twice.
	 */
	private void setPlaylistMode(ShuffleMode shuffleMode, String message) {
		if(this.playlist != null) {
			this.playlist.shuffleMode = shuffleMode;
			if(shuffleMode == ShuffleMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}

		Playlist servicePlaylist;
		if(this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}

		if(servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
			if(shuffleMode == ShuffleMode.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
				servicePlaylist.shuffle();
			}
		}

		this.updateShuffleIndicator(shuffleMode);
		SharedPreferences preferences = this.getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity", Context.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				// commit writes synchronously, so a getShuffleMode call right after reads the new
				// value.
				editor.commit();
			}
		}

		if(message != null && message.length() > 0) {
			this.showToast(message);
		}

	}
	/**
	 * Shuffle on keeps the current icon and only changes its tint; every other mode resets the
	 * icon and dims it.
	 */
	private void updateShuffleIndicator(ShuffleMode mode) {
		ImageButton indicator = (ImageButton)this.findViewById(R.id.indicator_shuffle);
		if(indicator != null) {
			switch(mode) {
				case SEQUENTIAL:
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					indicator.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE:
					indicator.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					indicator.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
			}
		}

	}
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView)this.findViewById(R.id.indicator_repeat);
		if(indicator != null) {
			switch(mode) {
				case OFF:
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					indicator.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					indicator.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicator.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
			}
		}

	}

	/**
	 * Pushes the mode to the service and the local playlist, stores it as REPEAT_MODE, refreshes
	 * the indicator and toasts message when it is non-empty.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if(this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if(this.playlist != null) {
			this.playlist.repeatMode = repeatMode;
		}

		this.updateRepeatIndicator(repeatMode);
		SharedPreferences preferences = this.getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity", Context.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if(message != null && message.length() > 0) {
			this.showToast(message);
		}

	}
	/**
	 * Preferences win, and the stored name must match a RepeatMode constant because valueOf throws
	 * otherwise. The playlist and service fallbacks are reached only when no preferences object is
	 * returned.
	 */
	private RepeatMode getRepeatMode() {
		SharedPreferences preferences = this.getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity", Context.MODE_PRIVATE);
		RepeatMode mode = null;
		if(preferences != null) {
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if(mode == null) {
			if(this.playlist != null) {
				mode = this.playlist.repeatMode;
			} else if(this.audioService != null) {
				mode = this.audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Same lookup order as getRepeatMode, using PLAYLIST_MODE and defaulting to SEQUENTIAL.
	 */
	private ShuffleMode getShuffleMode() {
		SharedPreferences preferences = this.getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity", Context.MODE_PRIVATE);

		ShuffleMode mode = null;
		if(preferences != null) {
			mode = ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		}

		if(mode == null) {
			if(this.playlist != null) {
				mode = this.playlist.shuffleMode;
			} else if(this.audioService != null) {
				mode = this.audioService.getShuffleMode();
			} else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}

		return mode;
	}
	/**
	 * Accepts only the three RingtoneManager types and throws for anything else, including the
	 * menu group numbers.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeStr;
		switch(ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeStr = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeStr = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeStr = this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return typeStr;
	}
	/**
	 * Stores the first fully visible row (0 when none) and the playlist's playback state name and
	 * current index in the activity's private preferences. setupRecyclerAdapter scrolls back to
	 * listIndex.
	 */
	private void savePreferences() {
		if(this.layoutManager != null) {
			int currentTrack = this.layoutManager.findFirstCompletelyVisibleItemPosition();
			if(currentTrack == -1) {
				currentTrack = 0;
			}

			SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
			if(preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if(editor != null) {
					editor.putInt("listIndex", currentTrack);
					if(this.playlist != null) {
						editor.putString("playerState", this.playlist.playbackState.name());
						editor.putInt("currentTrack", this.playlist.getCurrentIndex());
					}

					editor.commit();
				}
			}
		}

	}
	/**
	 * Below API 23 no system setting permission exists, so the method returns true there.
	 */
	private boolean canWriteSettings() {
		boolean canWrite = true;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		}

		return canWrite;
	}
	/**
	 * Exactly one of the two buttons ends up visible: pause only while playing the service's copy
	 * of this playlist, play otherwise.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = false;
		if(playing && this.isPlayingCurrentPlaylist()) {
			showPause = true;
		}

		if(this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}

		if(this.playButton != null) {
			if(showPause) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if(this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}

		if(this.pauseButton != null) {
			if(showPause) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}

	}
	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
	 * the saved scroll row. A pending refresh plays track 0 once the service is known.
	 */
	private void setupRecyclerAdapter() {
		if(this.recyclerView != null) {
			if(this.recyclerView.getAdapter() == null) {
				this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio239566));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)this.recyclerView.getAdapter();
				if(adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
			if(preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				if(this.layoutManager != null) {
					this.layoutManager.scrollToPosition(listIndex);
				}
			}

			if(this.pendingPlaylistRefresh && this.playlist != null && this.audioService != null) {
				boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
				// && binds tighter than ||. So track 0 starts when the service is stopped, or when
				// it is paused on a different playlist, but never over a paused copy of this one.
				if(this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
					this.playTrackAt(0);
				}

				this.pendingPlaylistRefresh = false;
			}
		}

	}
	/**
	 * True for any non-null uri other than the one stored in lastBadHtml.
	 */
	private boolean hasNewHtml(String uri) {
		return uri != null && !uri.equals(this.lastBadHtml);
	}
	/**
	 * Needs a bound cache service, a non-empty uri, and a file at the service's path for that uri.
	 */
	private boolean hasCachedFile(String uri) {
		return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
	}
	/**
	 * Returns "audio_event": "Audio" lowercased plus the suffix.
	 */
	private static String getEventName() {
		return "Audio".toLowerCase() + "_event";
	}
	/**
	 * A title color of -1 takes the active color from the toolbar theme, and a theme resolving to
	 * 0 leaves it unchanged. The inactive color blends the theme with the active one. Indicators
	 * start dimmed until updateShuffleIndicator or updateRepeatIndicator lights them.
	 */
	private void applyToolbarColor(int swatchTitleTextColor) {
		int toolbarTheme;
		if(swatchTitleTextColor == -1) {
			toolbarTheme = ThemeUtils.themeResId(this, R.attr.toolbar_theme);
			if(toolbarTheme != 0) {
				this.activeColor = ThemeUtils.colorFromTheme(ThemeUtils.themeOf(this, toolbarTheme));
			}
		} else {
			this.activeColor = swatchTitleTextColor;
		}

		this.inactiveColor = this.activeColor;
		toolbarTheme = ThemeUtils.themeResId(this, R.attr.toolbar_theme);
		if(toolbarTheme != 0) {
			this.inactiveColor = ThemeUtils.blendColor(ThemeUtils.themeOf(this, toolbarTheme), this.activeColor);
		}

		ImageView imageView = (ImageView)this.findViewById(R.id.play);
		if(imageView != null) {
			imageView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView)this.findViewById(R.id.pause);
		if(imageView != null) {
			imageView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView)this.findViewById(R.id.track_title);
		if(textView != null) {
			textView.setTextColor(this.activeColor);
		}

		textView = (TextView)this.findViewById(R.id.time_current);
		if(textView != null) {
			textView.setTextColor(this.activeColor);
		}

		imageView = (ImageView)this.findViewById(R.id.prev);
		if(imageView != null) {
			imageView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView)this.findViewById(R.id.next);
		if(imageView != null) {
			imageView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView)this.findViewById(R.id.indicator_shuffle);
		if(imageView != null) {
			imageView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
		if(imageView != null) {
			imageView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		textView = (TextView)this.findViewById(R.id.time_total);
		if(textView != null) {
			textView.setTextColor(this.activeColor);
		}

	}
	/**
	 * Receives the Fetcher result for a live stream and fills the dialog fields on the handler
	 * thread. Artist, album and year are always empty for streams.
	 */
	void showTrackInfo(final AudioItem item, final FetchResult result) {
		this.trackInfoTask = null;
		this.gettingTrackInfoItem = null;
		if(this.handler != null) {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					Audio239566.this.removeDialog(3);
					if(result != null && result != FetchResult.empty()) {
						String lineSeparator = System.getProperty("line.separator");
						if(result.getStreamTitle().length() > 0) {
							// A stream title is added under the item title after two line breaks.
							// Example: item "Radio" and stream title "Song" give "Radio", a blank
							// line, then "Song".
							Audio239566.this.trackInfoTitle = item.title + lineSeparator + lineSeparator + result.getStreamTitle();
						} else {
							Audio239566.this.trackInfoTitle = item.title;
						}

						// The stream section lists online or offline status, current and unique
						// listeners, peak, maximum and bitrate, one per line.
						Audio239566.this.trackInfoShoutcast = (result.online != 0 ? Audio239566.this.getString(R.string.metadata_status_online) : Audio239566.this.getString(R.string.metadata_status_offline))
								+ lineSeparator + Audio239566.this.getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
								+ lineSeparator + Audio239566.this.getString(R.string.metadata_peak_listeners, result.peakListeners)
								+ lineSeparator + Audio239566.this.getString(R.string.metadata_max_listeners, result.maxListeners)
								+ lineSeparator + Audio239566.this.getString(R.string.metadata_bitrate, result.bitrate);
					} else {
						Audio239566.this.trackInfoTitle = item.title;
						Audio239566.this.trackInfoShoutcast = "";
					}

					Audio239566.this.trackInfoArtist = "";
					Audio239566.this.trackInfoAlbum = "";
					Audio239566.this.trackInfoYear = "";
					Audio239566.this.trackInfoDescription = item.description;
					Audio239566.this.trackInfoScrollY = 0;
					Audio239566.this.showingTrackInfo = true;
					Audio239566.this.showDialog(2);
					// A failed fetch records the uri, so the next request for it skips the fetch.
					if(result == null || result == FetchResult.empty()) {
						Audio239566.this.lastBadHtml = item.uri;
					}
				}
			});
		}

	}
	/**
	 * statusText is updated even when the view is missing, so the title can still be saved and
	 * restored.
	 */
	private void setTrackTitle(String title) {
		this.statusText = title;
		if(this.trackTitleView == null) {
			this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}

		if(this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}

	}
	private void setCurrentTimeText(String timeText) {
		if(this.currentTimeView == null) {
			this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
		}

		if(this.currentTimeView != null) {
			this.currentTimeView.setText(timeText);
		}

	}
	private void setTotalTimeText(String timeText) {
		if(this.totalTimeView == null) {
			this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
		}

		if(this.totalTimeView != null) {
			this.totalTimeView.setText(timeText);
		}

	}
	/**
	 * Looks the seek bar up again on each call. When the service plays this playlist it enables
	 * the bar, sets max to the duration, shows position and total (0:00 when the service reports
	 * -1), starts the one-second progress loop while playing, and installs a seek listener.
	 * Otherwise it only disables the bar.
	 */
	private void updateSeekBar() {
		this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if(this.seekBar != null) {
			if(this.audioService != null && this.isPlayingCurrentPlaylist()) {
				this.seekBar.setEnabled(true);
				if(this.audioService.hasTrack()) {
					this.seekBar.setMax(this.audioService.getDuration());
					// Only a cleared title view takes the service title, so a restored status text
					// stays until a track change clears the view.
					if(this.trackTitleView == null) {
						this.setTrackTitle(this.audioService.getTitle());
					}

					int position = this.audioService.getPosition();
					if(position != -1) {
						this.seekBar.setProgress(position);
						this.setCurrentTimeText(TimeFormatter.format(position));
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTimeText("0:00");
					}

					int duration = this.audioService.getDuration();
					if(duration != -1) {
						this.setTotalTimeText(TimeFormatter.format(duration));
					} else {
						this.setTotalTimeText("0:00");
					}

					if(this.audioService.isPlaying()) {
						this.seekBar.postDelayed(this.progressRunnable, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}

				this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if(fromUser && Audio239566.this.audioService != null) {
							if(Audio239566.this.isPlayingCurrentPlaylist()) {
								Audio239566.this.audioService.seekTo(progress);
							}

							Audio239566.this.setCurrentTimeText(TimeFormatter.format(progress));
						}

					}
				});
				this.updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}

	}
	/**
	 * Links the activity with AudioService once binding completes. Disconnection only clears
	 * serviceBound.
	 */
	private ServiceConnection playerServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Audio239566.this.audioService = (AudioService)((ServiceBinder)service).serviceReference.get();
			Audio239566.this.serviceBound = true;
			Audio239566.this.updateSeekBar();
			// A paused service gets a blinking time label right away, matching the Paused branch
			// of AudioServiceReceiver.
			if(Audio239566.this.audioService.getPlaybackState() == PlaybackState.Paused && Audio239566.this.blinkRunnable != null) {
				Audio239566.this.blinkRunnable.start();
			}

			if(Audio239566.this.playlist != null && Audio239566.this.audioService != null) {
				Playlist servicePlaylist = Audio239566.this.audioService.getPlaylist();
				// A non-empty service playlist that isSameAs ours replaces ours, so both then
				// share that object and its current index. An empty or missing one receives ours
				// instead. A different non-empty playlist is left as it is.
				if(servicePlaylist != null && servicePlaylist.size() != 0) {
					if(Audio239566.this.playlist.isSameAs(servicePlaylist)) {
						Audio239566.this.playlist = servicePlaylist;
						Audio239566.this.audioService.startIndex = 0;
						Audio239566.this.audioService.setAutoplay(false);
						PlaylistAdapter adapter = (PlaylistAdapter)Audio239566.this.recyclerView.getAdapter();
						if(adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					Audio239566.this.audioService.setPlaylist(Audio239566.this.playlist);
					Audio239566.this.audioService.startIndex = 0;
					Audio239566.this.audioService.setAutoplay(false);
				}

				if(Audio239566.this.pendingPlaylistRefresh) {
					Audio239566.this.playTrackAt(0);
					Audio239566.this.pendingPlaylistRefresh = false;
				}
			}

			Audio239566.this.updateShuffleIndicator(Audio239566.this.getShuffleMode());
			Audio239566.this.updateRepeatIndicator(Audio239566.this.getRepeatMode());
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Audio239566.this.serviceBound = false;
		}
	};
	/**
	 * Fills audioCacheService and queues the cache data file once the cache service connects;
	 * disconnection drops the pending cache load.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Audio239566.this.audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
			Audio239566.this.cacheServiceBound = true;
			Audio239566.this.audioCacheService.queueItem("Audio239566_cache.dat");
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Audio239566.this.cacheServiceBound = false;
			Audio239566.this.pendingCacheLoad = null;
		}
	};

	/**
	 * Each run flips the current time label between visible and invisible. It is started when
	 * playback pauses and stopped, with the label forced visible, on Playing, Preparing and
	 * Stopped.
	 */
	private BlinkHelper blinkRunnable = new BlinkHelper(new Runnable() {
		@Override
		public void run() {
			if(Audio239566.this.currentTimeView != null) {
				if(Audio239566.this.blinkVisible) {
					Audio239566.this.currentTimeView.setVisibility(View.VISIBLE);
				} else {
					Audio239566.this.currentTimeView.setVisibility(View.INVISIBLE);

				}
				Audio239566.this.blinkVisible = !Audio239566.this.blinkVisible;
			}

		}
	});
	/**
	 * Reposts itself every second while the service plays; once playback stops the chain ends
	 * until updateSeekBar starts it again. A position of -1 shows as 0:00.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if(Audio239566.this.audioService != null) {
				if(Audio239566.this.seekBar != null) {
					int position = Audio239566.this.audioService.getPosition();
					if(position != -1) {
						Audio239566.this.seekBar.setProgress(position);
						Audio239566.this.setCurrentTimeText(TimeFormatter.format(position));
					} else {
						Audio239566.this.seekBar.setProgress(position);
						Audio239566.this.setCurrentTimeText("0:00");
					}

					if(Audio239566.this.audioService.isPlaying()) {
						Audio239566.this.seekBar.postDelayed(Audio239566.this.progressRunnable, 1000L);
					}
				}

			}
		}
	};
	/**
	 * Handles the playlist manager's answers. LOADED and EXPANDED adopt the cached playlist with
	 * the preference modes applied and hand it to the service. NOT_LOADED falls back to expanding.
	 * An ERROR with the ERROR_EXPANDING status stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Attaching is skipped when no service is bound, or when the service holds a playlist
			// other than the current one. The check runs before this.playlist is replaced, so it
			// compares against the previous playlist.
			boolean attachToService = true;
			String action = intent.getAction();
			Playlist loadedPlaylist;
			ShuffleMode shuffleMode;
			RepeatMode repeatMode;
			if("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				if(Audio239566.this.audioService != null) {
					Playlist servicePlaylist = Audio239566.this.audioService.getPlaylist();
					if(servicePlaylist != null && !servicePlaylist.isSameAs(Audio239566.this.playlist)) {
						attachToService = false;
					}
				} else {
					attachToService = false;
				}

				repeatMode = Audio239566.this.getRepeatMode();
				shuffleMode = Audio239566.this.getShuffleMode();
				loadedPlaylist = Audio239566_PlaylistManager.getCachedPlaylist();
				if(loadedPlaylist != null) {
					Audio239566.this.playlist = loadedPlaylist;
					Audio239566.this.playlist.repeatMode = repeatMode;
					Audio239566.this.playlist.shuffleMode = shuffleMode;
					Audio239566.this.applyPlaylist(Audio239566.this.playlist);
					Audio239566.this.setupRecyclerAdapter();
					Audio239566.this.updateShuffleIndicator(Audio239566.this.getShuffleMode());
					Audio239566.this.updateRepeatIndicator(Audio239566.this.getRepeatMode());
					// The loaded playlist is written straight back, so the file carries the modes
					// just applied.
					Audio239566.this.savePlaylistFile();
					if(attachToService) {
						Audio239566.this.audioService.setPlaylist(Audio239566.this.playlist);
						Audio239566.this.audioService.startIndex = 0;
					}

					Audio239566.this.updateSeekBar();
					// Resumes the blinking label if the service was paused on this playlist when
					// the load finished.
					if(Audio239566.this.audioService != null && Audio239566.this.isPlayingCurrentPlaylist() && Audio239566.this.audioService.getPlaybackState() == PlaybackState.Paused && Audio239566.this.blinkRunnable != null) {
						Audio239566.this.blinkRunnable.start();
					}
				}
			} else if("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				Audio239566.this.expandPlaylist();
			} else if("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				if(Audio239566.this.audioService != null) {
					Playlist servicePlaylist = Audio239566.this.audioService.getPlaylist();
					if(servicePlaylist != null && !servicePlaylist.isSameAs(Audio239566.this.playlist)) {
						attachToService = false;
					}
				} else {
					attachToService = false;
				}

				repeatMode = Audio239566.this.getRepeatMode();
				shuffleMode = Audio239566.this.getShuffleMode();
				loadedPlaylist = Audio239566_PlaylistManager.getCachedPlaylist();
				if(loadedPlaylist != null) {
					Audio239566.this.playlist = loadedPlaylist;
					Audio239566.this.playlist.repeatMode = repeatMode;
					Audio239566.this.playlist.shuffleMode = shuffleMode;
					Audio239566.this.applyPlaylist(Audio239566.this.playlist);
					Audio239566.this.setupRecyclerAdapter();
					Audio239566.this.updateShuffleIndicator(Audio239566.this.getShuffleMode());
					Audio239566.this.updateRepeatIndicator(Audio239566.this.getRepeatMode());
					if(attachToService) {
						Audio239566.this.audioService.setPlaylist(Audio239566.this.playlist);
						Audio239566.this.audioService.startIndex = 0;
					}
				}

				// The spinner stops on every EXPANDED broadcast, even when no cached playlist was
				// available.
				Audio239566.this.stopRefreshAnimation();
			} else if("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				;
			} else if("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The STATUS extra must name a PlaylistStatus constant for valueOf. Only
				// ERROR_EXPANDING stops the spinner.
				String status = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.STATUS");
				if(status != null && PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING) {
					Audio239566.this.stopRefreshAnimation();
				}
			}

		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!"com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.ERROR".equals(action);
			}

		}
	}

	/**
	 * Walks the playlist off the UI thread and brings each cache entry in line with playback.
	 * activity must be assigned before execute, because doInBackground reads it at once.
	 * Cancellation is checked between items, and the result reports whether any entry changed.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audio239566 activity;

		@Override
		protected final Object doInBackground(Object[] args) {
			boolean dirty = false;
			if(this.activity.playlist != null && this.activity.audioCacheService != null) {
				boolean keepCached = CachePreferences.keepCached();
				boolean autoDownload = CachePreferences.autoDownload();
				if(this.activity.audioService != null) {
					// samePlaylist is true only when the service plays this very playlist. Only then
					// is a service item treated as the live track; otherwise an empty item matches
					// nothing.
					boolean samePlaylist = this.activity.playlist.isSameAs(this.activity.audioService.getPlaylist());
					AudioItem playTrack;
					if(samePlaylist) {
						playTrack = this.activity.audioService.getCurrentItem();
					} else {
						playTrack = AudioItem.empty();
					}

					int playlistSize = this.activity.playlist.size();

					for(int i = 0; i < playlistSize && !this.isCancelled(); ++i) {
						AudioItem item = this.activity.playlist.getItem(i);
						if(item != null) {
							String uri = item.uri;
							boolean isPlayTrack = item.isSameAs(playTrack);
							if(this.activity.audioCacheService.hasItem(uri)) {
								CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
								// Clears the cached flag unless keepCached is on and the file
								// really exists on disk.
								if(cacheItem.cached && !(keepCached && this.activity.hasCachedFile(uri))) {
									this.activity.audioCacheService.setItemCached(uri, false);
									dirty = true;
								}

								CacheState cacheState = cacheItem.state;
								// With auto download on, queued cacheable entries start
								// downloading without autoplay; live streams are never downloaded.
								if(autoDownload && cacheState == CacheState.QUEUED) {
									if(item.isCacheable() && !item.source.isLiveStream()) {
										this.activity.audioCacheService.startDownload(item.uri, false, false);
									}
								} else if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isPlayTrack)) {
									this.activity.audioCacheService.setItemStatus(uri, CacheState.STOPPED);
									dirty = true;
								}
							}

							// The live track is marked STREAMING or PLAYING while it plays and
							// PAUSED while paused. A stopped track keeps its state.
							if(samePlaylist && isPlayTrack) {
								if(this.activity.audioService.isPlaying()) {
									if(this.activity.audioService.isStreaming()) {
										this.activity.audioCacheService.setItemStatus(uri, CacheState.STREAMING);
										dirty = true;
									} else {
										this.activity.audioCacheService.setItemStatus(uri, CacheState.PLAYING);
										dirty = true;
									}
								} else if(this.activity.audioService.isPaused()) {
									this.activity.audioCacheService.setItemStatus(uri, CacheState.PAUSED);
									dirty = true;
								}
							}
						}
					}
				} else {
					int playlistSize = this.activity.playlist.size();

					for(int i = 0; i < playlistSize && !this.isCancelled(); ++i) {
						AudioItem item = this.activity.playlist.getItem(i);
						if(item != null) {
							String uri = item.uri;
							if(this.activity.audioCacheService.hasItem(uri) && this.activity.audioCacheService.getItem(uri).cached && !(keepCached && this.activity.hasCachedFile(uri))) {
								this.activity.audioCacheService.setItemCached(uri, false);
								dirty = true;
							}
						}
					}
				}
			} else {
				if(this.activity.playlist != null) {
					AudioCacheService cacheService = this.activity.audioCacheService;
				}

			}
			// The boxed flag reaches onPostExecute, which redraws the rows only when something
			// changed and the task was not cancelled.
			return new Boolean(dirty);
		}
		@Override
		protected final void onCancelled() {
		}
		@Override
		protected final void onPostExecute(Object result) {
			Boolean dirty = (Boolean)result;
			if(!this.isCancelled() && dirty.booleanValue() && this.activity.recyclerView != null) {
				RecyclerView.Adapter adapter = this.activity.recyclerView.getAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

		}
	}
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	/**
	 * Null or empty messages are ignored. The lazily created Toast is reused, so each call
	 * replaces its text.
	 */
	private void showToast(String message) {
		if(message != null) {
			boolean hasText = message.length() > 0;
			if(hasText) {
				if(toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if(toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the service. If the service's playlist differs from the
	 * current one and is not the same as the new one, the method returns without changing
	 * anything. Otherwise the service's current track is found in the new playlist, its playback
	 * state copied over, and the new playlist set on the service.
	 */
	private void applyPlaylist(Playlist newPlaylist) {
		if(this.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if(servicePlaylist != null) {
				Playlist.prepare();
				if(!servicePlaylist.isEqualTo(this.playlist)) {
					if(!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}

					int index = servicePlaylist.getCurrentIndex();
					// The service index is kept when it still points at the service's current
					// item. Otherwise the item is looked up in the new playlist by item and then
					// by uri. Example: a track at index 4 in the old order and 7 in the new order
					// gives current index 7.
					if(index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem currentItem = this.audioService.getCurrentItem();
						if(currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if(index == -1) {
								index = newPlaylist.indexOf(currentItem.uri);
							}
						} else {
							index = -1;
						}
					}

					if(newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				newPlaylist.playbackState = this.audioService.getPlaybackState();
			}

			this.audioService.setPlaylist(newPlaylist);
			this.audioService.startIndex = 0;
		}

	}
	/**
	 * Reacts only while the service plays this playlist. STATE_CHANGED updates the buttons, blink
	 * and seek bar and redraws the rows. POSITION_CHANGED moves the seek bar.
	 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title line.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(Audio239566.this.isPlayingCurrentPlaylist()) {
				if("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.STATE_CHANGED".equals(action)) {
					String strState = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.STATE");
					intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
					// The STATE extra must name a PlaybackState constant for valueOf.
					switch(PlaybackState.valueOf(strState)) {
						case Paused:
							Audio239566.this.updatePlayPauseButtons(false);
							if(Audio239566.this.blinkRunnable != null) {
								Audio239566.this.blinkRunnable.start();
							}
							break;
						case Playing:
							Audio239566.this.updateSeekBar();
							Audio239566.this.updatePlayPauseButtons(true);
							if(Audio239566.this.blinkRunnable != null && Audio239566.this.currentTimeView != null) {
								Audio239566.this.blinkRunnable.stop();
								Audio239566.this.currentTimeView.setVisibility(View.VISIBLE);
							}
							break;
						case Preparing:
							if(Audio239566.this.audioService != null) {
								Audio239566.this.setTrackTitle(Audio239566.this.audioService.getTitle());
							}
							Audio239566.this.updatePlayPauseButtons(true);
							if(Audio239566.this.blinkRunnable != null && Audio239566.this.currentTimeView != null) {
								Audio239566.this.blinkRunnable.stop();
								Audio239566.this.currentTimeView.setVisibility(View.VISIBLE);
							}

							if(Audio239566.this.seekBar != null) {
								Audio239566.this.seekBar.setProgress(0);
							}

							Audio239566.this.setCurrentTimeText("0:00");
							break;
						case Stopped:
							if(Audio239566.this.seekBar == null) {
								Audio239566.this.seekBar = (SeekBar)Audio239566.this.findViewById(R.id.seekbar);
							}
							if(Audio239566.this.seekBar != null) {
								Audio239566.this.seekBar.setProgress(0);
							}
							Audio239566.this.setCurrentTimeText("0:00");
							Audio239566.this.updatePlayPauseButtons(false);
							if(Audio239566.this.blinkRunnable != null && Audio239566.this.currentTimeView != null) {
								Audio239566.this.blinkRunnable.stop();
								Audio239566.this.currentTimeView.setVisibility(View.VISIBLE);
							}
							// A stopped track clears the title unless it already shows the
							// no_track placeholder.
							if(Audio239566.this.statusText != null && !Audio239566.this.statusText.equals(Audio239566.this.getString(R.string.no_track))) {
								Audio239566.this.setTrackTitle("");
							}
							break;
						default:
							break;
					}
					RecyclerView.Adapter adapter = Audio239566.this.recyclerView.getAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.POSITION_CHANGED".equals(action)) {
					if(Audio239566.this.seekBar != null) {
						int time = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.SEEK_POSITION", 0);
						Audio239566.this.seekBar.setProgress(time);
						Audio239566.this.setCurrentTimeText(TimeFormatter.format(time));
					}
				} else if("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String strText = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.NOW_PLAYING_TEXT");
					// Empty text becomes no_track. Text arriving while the service is stopped is
					// blanked unless the title currently shows no_track.
					if(strText != null && strText.length() != 0) {
						if(Audio239566.this.audioService != null && Audio239566.this.audioService.getPlaybackState() == PlaybackState.Stopped && Audio239566.this.statusText != null && !Audio239566.this.statusText.equals(Audio239566.this.getString(R.string.no_track))) {
							strText = "";
						}
					} else {
						strText = Audio239566.this.getString(R.string.no_track);
					}

					Audio239566.this.setTrackTitle(strText);
				} else if("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.TRACK_CHANGED".equals(action)) {
					;
				} else if("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.ERROR".equals(action)) {
					String strText = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.ERROR_MESSAGE");
					if(strText != null) {
						Audio239566.this.setTrackTitle(strText);
					}
				}
			}
		}
	}
}
