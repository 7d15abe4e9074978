package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Playlist screen for one fixed track set, which its playlist manager expands, saves and loads.
 * A tap plays a track through AudioService; a row's context menu shows the track's info.
 */
public class Audio239571 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	/**
	 * Static, so the reachability check runs once per process and is shared by every instance of
	 * this screen.
	 */
	private static AndromoActivity.ParentReachability parentChecker = new AndromoActivity.ParentReachability();

	protected RecyclerView playlistView;
	private Playlist playlist;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the spinner is asked for before the refresh menu item exists. onCreateOptionsMenu
	 * starts it once the item is there.
	 */
	private boolean progressWhenReady;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Saved and restored across recreation, together with the trackInfo fields below.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The running info request; null when none is running. It is cancelled when dialog 3 is
	 * cancelled or the screen is destroyed.
	 */
	TrackInfoTask<?> trackInfoTask;
	/**
	 * The page a live stream's server returned instead of its status (set by StreamInfoListener).
	 */
	volatile String lastBadHtml;

	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView titleView;
	/**
	 * serviceBound is set by the connection callback, serviceBindRequested when bindService is
	 * called. onStart checks both so it never binds twice, and onStop unbinds even before the
	 * callback arrives.
	 */
	private boolean serviceBound = false;
	private boolean serviceBindRequested = false;

	/**
	 * Created with the activity on the main thread, so posted runnables run there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Asks the playlist manager for the saved playlist. One older than a day is not loaded, and
	 * PLAYLIST_NOT_LOADED then starts an expansion.
	 */
	private void loadPlaylist() {
		Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.action.LOAD", null, this, Audio239571_PlaylistManager.class);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", "Audio239571_playlist.json");
		// A maximum age of one day is 86,400,000 ms.
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
		startService(intent);
	}

	/**
	 * Has the manager build the playlist from the track arrays and save it. The empty playlist
	 * it expands into is handed over before the intent is sent.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.action.EXPAND", null, this, Audio239571_PlaylistManager.class);
		Playlist.Builder builder = new Playlist.Builder(this);
		builder.id = "Audio239571/playlist_721756_671315_239571";
		builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
		builder.className = getClass().getName();
		// Set before startService so the playlist is already in place when the manager reads it.
		Audio239571_PlaylistManager.setCurrentPlaylist(builder.build());
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILES_RES_ID", R.array.Audio239571_track_files);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio239571_track_titles);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio239571_track_descriptions);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio239571_track_types);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", "Audio239571_playlist.json");
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		// If the menu is not built yet, the spinner waits in progressWhenReady.
		showProgressBar();
	}

	/**
	 * Saves the playlist with its current track; handed to the manager before the intent is sent.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.action.SAVE", null, this, Audio239571_PlaylistManager.class);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", "Audio239571_playlist.json");
		// Set before startService so the manager saves this screen's playlist.
		Audio239571_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * While the service holds this playlist, the new one takes the service's current item (by item,
	 * then by uri) as its current one and is handed to the service, which gives it its state.
	 */
	private void showPlaylist(final Playlist newPlaylist) {
		playlist = newPlaylist;
		// Only a playlist the service already holds is synced; any other playlist leaves the
		// service untouched.
		if ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist())) {
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				int index = playlist.indexOf(item);
				// If the item object is not found, the look-up falls back to matching by uri.
				index = (index != -1) ? index : playlist.indexOf(item.uri);
				// An index of -1 from both look-ups fails this check, and the new playlist keeps
				// its own current index.
				if (playlist.isValidIndex(index)) {
					playlist.setCurrentIndex(index);
				}
			}
			audioService.setPlaylist(playlist);
			// startIndex is reset whenever a playlist is handed to the service.
			audioService.startIndex = 0;
		}
		((PlaylistAdapter) playlistView.getAdapter()).setPlaylist(playlist);
	}

	private void showProgressBar() {
		if (refreshMenuItem != null) {
			// The spinner layout replaces the refresh icon, and the pending flag is cleared
			// because the spinner now shows.
			MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	void hideProgressBar() {
		if (refreshMenuItem != null) {
			// A null action view restores the plain refresh icon.
			MenuItemCompat.setActionView(refreshMenuItem, (View) null);
		}
		// Cleared even when there is no menu item, so a later onCreateOptionsMenu does not start a
		// spinner that is no longer wanted.
		progressWhenReady = false;
	}

	/**
	 * Hands the playlist to the service and plays the track. Nothing happens until the service is
	 * bound.
	 */
	private void playTrack(final int trackIndex) {
		// Without a bound service or a loaded playlist, the tap is dropped rather than queued.
		if ((audioService != null) && (playlist != null)) {
			audioService.setPlaylist(playlist);
			audioService.startIndex = 0;
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TRACK_INDEX", trackIndex);
			// PLAYER_TYPE 0 matches the value sent when binding in onStart.
			intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
			startService(intent);
		}
	}

	/**
	 * Pause shows while the service plays (or prepares) this screen's playlist, play otherwise;
	 * the title is the service's while it holds this playlist.
	 */
	void updatePlayerState() {
		boolean mine = (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
		// Preparing counts as playing, so pause shows while the track is being prepared.
		boolean playing = mine && (audioService.isPlaying() || (audioService.getPlaybackState() == AudioService.PlaybackState.Preparing));
		playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		// While the service holds another playlist, the title keeps its last text.
		if (mine) {
			titleView.setText(audioService.getTitle());
		}
		// Rows are redrawn on every state change.
		playlistView.getAdapter().notifyDataSetChanged();
	}

	/**
	 * Opens the progress dialog (3) and starts reading the item's info: a live stream's status
	 * (StreamInfoListener), or the tags of an asset or remote file (TrackTagsListener). An
	 * asset that can't be opened ends in the failure toast (ShowTrackInfoError).
	 */
	private void getTrackInfo(final AudioItem item) {
		// Dialog 3 opens first; every path below has to remove it, through a listener or
		// ShowTrackInfoError.
		showDialog(3);
		if ((item.source).isLiveStream()) {
			Fetcher task = new Fetcher(new StreamInfoListener(this, item));
			trackInfoTask = task;
			task.execute(item.uri);
		} else if (item.isAsset()) {
			AssetInfoTask task = new AssetInfoTask(new TrackTagsListener(this, item));
			trackInfoTask = task;
			String path = item.uri;
			// A playlist folder is prefixed to the uri: folder "music" and uri "a.mp3" give
			// "music/a.mp3". A null or empty folder uses the uri alone.
			String folder = playlist.folder;
			if ((folder != null) && !"".equals(folder)) {
				path = folder + "/" + path;
			}
			try {
				task.execute(getAssets().openFd(path));
			} catch (IOException e) {
				e.printStackTrace();
				// The task never started, so there is nothing to cancel later.
				trackInfoTask = null;
				// Posted to the handler, so it runs on a later pass of the main loop, after
				// showDialog(3) has returned.
				handler.post(new ShowTrackInfoError(this));
			}
		} else {
			RemoteInfoTask task = new RemoteInfoTask(new TrackTagsListener(this, item));
			trackInfoTask = task;
			task.execute(item.uri);
		}
	}

	/**
	 * A live stream's status arrived: its song title goes under the track title, the listener
	 * figures into the Shoutcast section. Without a status the dialog shows only the item's title
	 * and description (ShowPlainTrackInfo).
	 */
	void showTrackInfo(final AudioItem item, final FetchResult result) {
		trackInfoTask = null;
		// This is an identity comparison: only the very object FetchResult.empty() returns counts
		// as no status.
		if (result == FetchResult.empty()) {
			handler.post(new ShowPlainTrackInfo(this, item));
			return;
		}
		removeDialog(3);
		String lineSeparator = System.getProperty("line.separator");
		String streamTitle = result.getStreamTitle();
		if (streamTitle.length() > 0) {
			// For example, title "Radio" and stream title "Song" give "Radio", an empty line, then
			// "Song".
			trackInfoTitle = item.title + lineSeparator + lineSeparator + streamTitle;
		} else {
			trackInfoTitle = item.title;
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// An online value of 0 means offline and any other value means online; the listener counts
		// and bitrate fill the string resources.
		trackInfoShoutcast = getString((result.online != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline)
				+ lineSeparator + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners)
				+ lineSeparator + getString(R.string.metadata_peak_listeners, result.peakListeners)
				+ lineSeparator + getString(R.string.metadata_max_listeners, result.maxListeners)
				+ lineSeparator + getString(R.string.metadata_bitrate, result.bitrate);
		trackInfoDescription = item.description;
		// Removed before showDialog(2); otherwise a dialog already created would show the old
		// fields.
		removeTrackInfoDialog();
		showingTrackInfo = true;
		showDialog(2);
	}

	/**
	 * Drops the track-info dialog, so the next showDialog(2) builds it with the current fields.
	 */
	void removeTrackInfoDialog() {
		removeDialog(2);
	}

	/**
	 * Shows a section of the track-info view only when its text is not empty.
	 */
	private static void setTrackInfoLine(final View view, final int lineId, final int textId, final String text) {
		// Null and empty text both hide the line and clear its text view.
		boolean shown = (text != null) && (text.length() > 0);
		view.findViewById(lineId).setVisibility(shown ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(textId)).setText(shown ? text : "");
	}

	private final ServiceConnection playbackConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(final ComponentName className, final IBinder service) {
			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			serviceBound = true;
			// Once connected, the controls are refreshed for whatever the service is playing.
			updatePlayerState();
		}

		@Override
		public final void onServiceDisconnected(final ComponentName className) {
			// audioService is kept on disconnect; only onDestroy clears it.
			serviceBound = false;
		}
	};

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio239571_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// The theme name plays no part in the check.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		if (id == R.id.play) {
			if (playlist != null) {
				// With no current track (index -1), playback starts from index 0.
				playTrack(Math.max(playlist.getCurrentIndex(), 0));
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				// Pause needs only the bound service, not a playlist.
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// The group id is the action, the item id the track index (see onCreateContextMenu).
		if (item.getGroupId() == 6) {
			AudioItem audioItem = (playlist != null) ? playlist.getItem(item.getItemId()) : null;
			// A null item shows nothing, but the selection is still consumed.
			if (audioItem != null) {
				getTrackInfo(audioItem);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Audio239571_activity_title);

		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		controls.setLayoutResource(R.layout.music_controls);
		// With NO_ID, the inflated view keeps the id from its own layout instead of taking one
		// from the stub.
		controls.setInflatedId(View.NO_ID);
		controls.inflate();
		playButton = (ImageButton) findViewById(R.id.play);
		playButton.setOnClickListener(this);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		pauseButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.track_title);
		// Only play and pause are wired; the layout's other controls are hidden.
		for (int id : new int[] {R.id.prev, R.id.next, R.id.indicator_shuffle, R.id.indicator_repeat, R.id.seekbar, R.id.time_current, R.id.time_total}) {
			// The seekbar and time views stay in the layout, because onToolbarSwatchReady still
			// colours the time views.
			findViewById(id).setVisibility(View.GONE);
		}

		playlistView = (RecyclerView) findViewById(R.id.recycler);
		playlistView.setHasFixedSize(true);
		playlistView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter starts with no playlist (null) until one is loaded.
		playlistView.setAdapter(new PlaylistAdapter(this, this, this, null, R.layout.audio_list_row_audio239571));

		// An open track-info dialog is built again after a rotation, from the saved fields.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
		}

		// Registered for the screen's whole life, so a result sent while it is stopped still arrives.
		IntentFilter filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.broadcast.PLAYLIST_LOADED");
		filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.broadcast.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		playlistManagerReceiver = new PlaylistManagerReceiver();
		// This registration is matched by the unregister in onDestroy.
		registerReceiver(playlistManagerReceiver, filter);

		// A load or expansion still running (e.g. across a rotation) reports to this screen too.
		if (Audio239571_PlaylistManager.isLoadingOrExpanding(this)) {
			if (Audio239571_PlaylistManager.isExpanding(this)) {
				// Only an expansion shows the spinner; a load still running shows nothing.
				showProgressBar();
			}
		} else {
			// Otherwise a fresh load starts on each creation.
			loadPlaylist();
		}

		// On this screen the volume keys change the music volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;

		switch (id) {
			// Dialog 3: "getting track info"; cancelling it stops the running task.
			case 3: {
				ProgressDialog dlg = new ProgressDialog(this);
				dialog = dlg;
				dlg.setMessage(getString(R.string.getting_track_info));
				dlg.setIndeterminate(true);
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(final DialogInterface iface) {
						if (trackInfoTask != null) {
							// cancel(true) may also interrupt the task's thread.
							trackInfoTask.cancel(true);
							trackInfoTask = null;
						}
						// Removed rather than dismissed, so the next showDialog(3) builds a fresh
						// dialog.
						removeDialog(3);
					}
				});
			}
			break;

			// Dialog 2: the track info, filled from the trackInfo fields. Closing it clears
			// showingTrackInfo.
			case 2: {
				// The fields are read only when the dialog is created; showDialog(2) reuses it
				// until removeTrackInfoDialog drops it.
				View view = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				TextView title = (TextView) view.findViewById(R.id.title_text);
				// A null or empty title shows the no-title text.
				if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
					title.setText(trackInfoTitle);
				} else {
					title.setText(R.string.track_has_no_title);
				}
				setTrackInfoLine(view, R.id.artist_line, R.id.artist_text, trackInfoArtist);
				setTrackInfoLine(view, R.id.album_line, R.id.album_text, trackInfoAlbum);
				setTrackInfoLine(view, R.id.year_line, R.id.year_text, trackInfoYear);
				setTrackInfoLine(view, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
				setTrackInfoLine(view, R.id.description_line, R.id.description_text, trackInfoDescription);
				dialog = new android.support.v7.app.AlertDialog.Builder(this)
						.setTitle(R.string.audio_context_menu_track_info)
						.setView(view)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(final DialogInterface iface, final int response) {
								// OK and cancel both clear the flag, so after a rotation the
								// dialog is not shown again.
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(final DialogInterface iface) {
								showingTrackInfo = false;
							}
						})
						.create();
			}
			break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The refresh action expands the playlist again; its spinner shows while the manager
		// expands.
		refreshMenuItem = menu.add(Menu.NONE, R.id.refresh, Menu.NONE, R.string.refresh);
		refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// A spinner that was requested before this menu existed starts now.
		if (progressWhenReady) {
			showProgressBar();
		}
		// Adds the shared preferences entry.
		return super.onCreateOptionsMenu(getMenuInflater(), menu, false);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final int trackIndex) {
		AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
		if (item != null) {
			menu.setHeaderTitle(item.title);
			// Group 6 and the track index (used as the item id) are read back in
			// onContextItemSelected.
			menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(playlistManagerReceiver);
		if (trackInfoTask != null) {
			// A running request is cancelled, so a late result does not reach this destroyed
			// screen.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Dropped so this destroyed screen no longer refers to the service.
		audioService = null;
	}

	@Override
	public void onItemClick(final int trackIndex) {
		// Negative indices are ignored.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			expandPlaylist();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Binding starts the service if needed; its state changes arrive while the screen is started.
		if (!serviceBound && !serviceBindRequested) {
			// Set before bindService, so a second onStart before the connection arrives does not
			// bind again.
			serviceBindRequested = true;
			Intent audioIntent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
			// BIND_AUTO_CREATE starts the service if it is not already running.
			bindService(audioIntent, playbackConnection, Context.BIND_AUTO_CREATE);
		}

		IntentFilter filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.STATE_CHANGED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		audioServiceReceiver = new AudioServiceReceiver();
		// Registered on each start and unregistered in onStop, so state broadcasts are handled
		// only while the screen is started.
		registerReceiver(audioServiceReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Keeps the current track, unless the manager is writing the playlist already.
		if ((playlist != null) && !Audio239571_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (serviceBound || serviceBindRequested) {
			// Unbinds even when the bind was only requested, because bindService has already been
			// called.
			unbindService(playbackConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		unregisterReceiver(audioServiceReceiver);
		audioServiceReceiver = null;
	}

	/**
	 * The controls take the toolbar's colours.
	 */
	@Override
	protected void onToolbarSwatchReady(final int color, final int toolbarTextColor) {
		// -1 means no primary colour, and the controls keep their layout colours. An opaque white
		// primary is also -1 (0xFFFFFFFF) and is treated the same way. The text colour from the
		// base class is -1, which gives white text.
		if (color != -1) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			layout.setBackgroundColor(color);
			titleView.setTextColor(toolbarTextColor);
			((TextView) findViewById(R.id.time_current)).setTextColor(toolbarTextColor);
			((TextView) findViewById(R.id.time_total)).setTextColor(toolbarTextColor);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updatePlayerState();
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Shows the manager's current playlist, then refreshes the controls for it.
				showPlaylist(Audio239571_PlaylistManager.getCurrentPlaylist());
				updatePlayerState();
			} else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be used, so the manager builds one from the track
				// arrays.
				expandPlaylist();
			} else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				showPlaylist(Audio239571_PlaylistManager.getCurrentPlaylist());
				updatePlayerState();
				// The spinner stops only after the expanded playlist is shown.
				hideProgressBar();
			} else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.broadcast.ERROR".equals(action)) {
				// A failed or cancelled expansion ends the spinner.
				hideProgressBar();
			}
		}
	}

	/**
	 * Callback for a track-info request on one item; success hands the details to the activity.
	 */
	static final class StreamInfoListener implements Fetcher.DownloadListener {
		final Audio239571 outer;
		final AudioItem item;

		StreamInfoListener(Audio239571 activity, AudioItem item) {
			outer = activity;
			this.item = item;
		}

		@Override
		public final void onFetched(FetchResult details)
		{
			// The activity resets trackInfoTask and replaces dialog 3 with the info dialog.
			outer.showTrackInfo(item, details);
		}

		@Override
		public final void onError(String html, int errorCode)
		{
			switch (errorCode)
			{
			default:
				break;

			// Only codes -3 and -1 keep the returned text in lastBadHtml; other errors are ignored.
			case -3:
			case -1:
				outer.lastBadHtml = html;
				break;
			}
		}
	}

	/**
	 * Fills the track-info fields from loaded metadata and shows dialog 2 in place of progress dialog
	 * 3.
	 */
	static final class TrackTagsListener implements TrackInfoListener {
		final Audio239571 outer;
		final AudioItem item;

		TrackTagsListener(Audio239571 activity, AudioItem item) {
			outer = activity;
			this.item = item;
		}

		@Override
		public final void onTrackInfo(TrackInfo metadata)
		{
			outer.removeDialog(3);
			// The refresh spinner stops as well, whatever the outcome.
			outer.hideProgressBar();
			outer.trackInfoTitle = item.title;
			// Null metadata leaves artist, album and year blank instead of null, still showing the
			// dialog.
			if (metadata != null)
			{
				outer.trackInfoArtist = metadata.artist;
				outer.trackInfoAlbum = metadata.album;
				outer.trackInfoYear = metadata.year;
			} else
			{
				outer.trackInfoArtist = "";
				outer.trackInfoAlbum = "";
				outer.trackInfoYear = "";
			}
			outer.trackInfoShoutcast = "";
			outer.trackInfoDescription = item.description;
			// The old track-info dialog is removed before showingTrackInfo is set and dialog 2 is
			// shown again.
			outer.removeTrackInfoDialog();
			outer.showingTrackInfo = true;
			// The controls are refreshed before dialog 2 opens.
			outer.updatePlayerState();
			outer.showDialog(2);
		}
	}

	/**
	 * Shows the track-info dialog with only title and description when no metadata is available,
	 * clearing the other fields.
	 */
	static final class ShowPlainTrackInfo implements Runnable {
		final Audio239571 outer;
		final AudioItem item;

		ShowPlainTrackInfo(Audio239571 activity, AudioItem item) {
			outer = activity;
			this.item = item;
		}

		@Override
		public final void run()
		{
			outer.removeDialog(3);
			outer.hideProgressBar();
			// The spinner and controls are updated before the fields are reset.
			outer.updatePlayerState();
			// Fields are reset so values from a previous track do not remain.
			outer.trackInfoTitle = item.title;
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
			outer.trackInfoShoutcast = "";
			outer.trackInfoDescription = item.description;
			outer.removeTrackInfoDialog();
			outer.showingTrackInfo = true;
			outer.showDialog(2);
		}
	}

	/**
	 * Failure path: closes progress dialog 3 and reports the error in a long toast.
	 */
	static final class ShowTrackInfoError implements Runnable {
		final Audio239571 outer;

		ShowTrackInfoError(Audio239571 activity) {
			outer = activity;
		}

		@Override
		public final void run()
		{
			outer.removeDialog(3);
			// The trackInfo fields and showingTrackInfo are left untouched.
			Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}

}
