/*
 * Runs a music player screen that lists a playlist's tracks in a RecyclerView, with play, pause,
 * previous, next, shuffle, repeat and a seek bar. Playback happens in a bound AudioService, whose
 * broadcasts drive the buttons, seek bar and title. The playlist is either built at once from
 * resource arrays or loaded, expanded and saved by a separate playlist manager service that
 * answers through PlaylistManagerReceiver. A per-track context menu can share a track, show its
 * info through two managed dialogs, or set it as a ringtone, notification or alarm sound after a
 * chain of permission steps. The pendingRequestType and pendingTrackIndex fields carry that chain
 * across callbacks. onStart binds the service and registers the receivers, and onStop undoes both.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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

import java.io.File;
import java.io.IOException;

public class Audio239569 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	private static boolean firstLaunch = true;
	/**
	 * Static, so every instance shares one checker; isParentReachable asks it with the "material"
	 * key.
	 */
	private static AndromoActivity.ParentReachability parentChecker = new AndromoActivity.ParentReachability();

	/**
	 * Both are created in onCreate; layoutManager is also used to save and restore the scroll
	 * position under "listIndex".
	 */
	protected RecyclerView playlistView;
	protected LinearLayoutManager layoutManager;
	private SetRingtoneReceiver setRingtoneReceiver;
	private int toolbarColor;
	private MenuItem refreshMenuItem;
	/**
	 * Set true in onRetainCustomNonConfigurationInstance and false again in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * -1 means not yet chosen; onCreate replaces it with the app accent color, and share text
	 * passes it to AppUtils.getAppName.
	 */
	int themeColor = -1;
	/**
	 * playlistExpandable records whether the track arrays need expanding by the playlist manager;
	 * needRefreshAction decides whether onCreateOptionsMenu keeps the refresh item. Both survive
	 * recreation through the saved state.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	private Playlist playlist;
	private CacheController cacheHandle;
	/**
	 * -1 means no request is waiting. Otherwise these hold a context-menu sound request (1
	 * ringtone, 2 notification, 3 alarm) and its track while the permission dialogs, the system
	 * prompt or the write-settings screen are open; every outcome resets them to -1.
	 */
	private int pendingRequestType = -1;
	private int pendingTrackIndex = -1;
	private CacheSyncTask cacheSyncTask;
	/**
	 * Set when a refresh animation is asked for before the refresh menu item exists;
	 * onCreateOptionsMenu replays it once the item is found.
	 */
	private boolean progressWhenReady;

	/**
	 * True from when dialog 2 opens until its OK button or cancel clears it; saved so the dialog
	 * content can be rebuilt after recreation.
	 */
	boolean showingTrackInfo;
	private boolean autoStartPending;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * The last text given to setTrackTitle, kept even when the title view is missing so that
	 * onSaveInstanceState can store it.
	 */
	private String statusText;
	private View trackInfoView;
	/**
	 * Content of the track info dialog, filled by fillTrackInfo and saved in onSaveInstanceState,
	 * so a recreated dialog shows the same text and scroll offset. pendingTrack is the item whose
	 * info is being fetched and is saved as "GettingTrackInfo".
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem pendingTrack;
	/**
	 * Kept so that cancelling the progress dialog or destroying the activity can cancel the fetch
	 * still running.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * The last live stream whose fetch failed, which isNewBadHtml checks. It is saved under the
	 * key "LastBad7Html", and that key must match the one read back in onCreate.
	 */
	volatile String lastBadHtml;
	private boolean blinkVisible = false;

	/**
	 * Set from the binder in playbackConnection and cleared in onDestroy; most controls check it
	 * for null before acting.
	 */
	private AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private boolean cacheBound;
	private AudioCacheService cacheService;
	private PlayMode playerMode = PlayMode.STREAM;
	/**
	 * One Toast is reused, so a new message replaces the text of the one showing instead of
	 * queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * Both are placeholders until applyColorTheme computes them from the toolbar theme or swatch.
	 */
	private int activeColor = -536870913;
	private int inactiveColor = -536870913;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;

	/**
	 * serviceBindRequested is set as soon as bindService is called, so onStart and playTrack do
	 * not bind twice before onServiceConnected sets serviceBound; onStop unbinds if either flag is
	 * set.
	 */
	private boolean serviceBound = false;
	private boolean serviceBindRequested = false;

	/**
	 * Switches for the context menu entries; onCreateContextMenu adds an entry only when its flag
	 * is on, and onContextItemSelected checks it again.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;

	private boolean shareInToolbar = true;

	private static String getEventName() {
		// Yields "audio_event".
		return "Audio".toLowerCase() + "_event";
	}

	// Fixed feature switches of this player screen.
	private static boolean isAutoMode() {
		return false;
	}

	private static boolean needsPolling() {
		return false;
	}

	private static boolean isSeekBarEnabled() {
		return true;
	}

	private static boolean isNowPlayingTextEnabled() {
		return true;
	}

	/**
	 * Builds the share line for a track. A title comes first, then any of artist, album and year
	 * in parentheses joined by ", ", and for a remote item its URI after a space. For example
	 * title "Song", artist "A", album "B" on a remote item gives "Song (A, B) " plus the URI.
	 * Without a title only the URI is used, and a null item leaves the text empty. The result is
	 * always wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(final AudioItem item) {
		String text = "";
		String title;
		if (item != null) {
			title = item.title;
			if ((title != null) && (title.length() > 0)) {
				text = title;

				String artist = item.artist;
				String album = item.album;
				String year = item.year;

				final boolean hasArtist = (artist != null) && (artist.length() > 0);
				final boolean hasAlbum = (album != null) && (album.length() > 0);
				final boolean hasYear = (year != null) && (year.length() > 0);

				// The parentheses are added only when at least one of the three parts is present,
				// so a bare title stays bare.
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear) {
						text += year;
					}

					text += ")";
				}
				if (item.isRemote()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.uri;
				}
			} else {
				title = item.uri;
				if ((title != null) && (title.length() > 0)) {
					text = item.uri;
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * onPrepareDialog uses this to skip a fetch for the live stream that failed last time and show
	 * the dialog without stream data.
	 */
	private boolean isNewBadHtml(final String html) {
		return (html != null) && !html.equals(lastBadHtml);
	}

	/**
	 * True only when the service's playlist is the same as this screen's; the transport buttons,
	 * seek bar and broadcasts act on the service only in that case.
	 */
	private boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist());
	}

	private boolean isCachedFilePresent(final String url) {
		// Checks that the file path the cache service assigns to the URL exists on disk, not just
		// that the service knows the URL.
		return (cacheService != null) && (url != null) && (url.length() > 0) && new File(cacheService.getFilePath(url)).exists();
	}

	/**
	 * Asks the playlist manager to read the saved JSON playlist, subject to maxAgeMillis. The
	 * answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
	 * PlaylistManagerReceiver expands the playlist on the latter.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager.action.LOAD", null, this, Audio239569_PlaylistManager.class);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", "Audio239569_playlist.json");
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(intent);
	}

	/**
	 * Starts a fresh expansion: a playlist carrying only id, modes and class name is handed over
	 * through the manager's static setter, and the resource array ids travel as extras. The
	 * manager saves after expanding, and PLAYLIST_EXPANDED or an ERROR broadcast stops the
	 * animation started here.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio239569_PlaylistManager.class);
		Playlist.Builder builder = new Playlist.Builder(this);
		builder.id = "Audio239569/playlist_721756_671315_239569";
		builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
		builder.shuffleMode = loadShuffleMode();
		builder.repeatMode = loadRepeatMode();
		builder.className = getClass().getName();
		// The playlist goes through a static field rather than the intent, so it is set before
		// startService so that it is there when the service handles the intent.
		Audio239569_PlaylistManager.setPlaylist(builder.build());
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILES_RES_ID", R.array.Audio239569_track_files);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio239569_track_titles);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio239569_track_descriptions);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio239569_track_types);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", "Audio239569_playlist.json");
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();
	}

	/**
	 * Second step of setting a sound, after write-settings access. Without storage write
	 * permission it shows a rationale dialog or the system prompt. The request type doubles as the
	 * permission request code, so onRequestPermissionsResult can map 1, 2 or 3 back to the sound
	 * type. With permission already granted it applies the sound at once and clears the pending
	 * request.
	 */
	private void requestSoundPermission(final int requestType, final int trackIndex) {
		pendingRequestType = requestType;
		pendingTrackIndex = trackIndex;

		int response = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (response != PackageManager.PERMISSION_GRANTED) {
			boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (showRationale) {
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface dialog, final int which) {
						switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								pendingRequestType = -1;
								pendingTrackIndex = -1;
								break;
							case DialogInterface.BUTTON_POSITIVE:
								// pendingRequestType still holds requestType here, since only the
								// negative, default and cancel paths clear it.
								ActivityCompat.requestPermissions(Audio239569.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestType);
								break;
							default:
								pendingRequestType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(final DialogInterface dialog) {
						pendingRequestType = -1;
						pendingTrackIndex = -1;
					}
				});
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestType);
			}
		} else {
			// Request types map to RingtoneManager constants: 1 ringtone, 2 notification, 3 alarm;
			// onRequestPermissionsResult and the context menu group ids use the same numbers.
			switch (requestType) {
				case 1:
					applySoundType(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					applySoundType(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					applySoundType(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
				default:
					break;
			}
			pendingRequestType = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Publishes the current playlist through the manager's static setter, then asks the manager to
	 * write it to the same JSON file that loadPlaylist reads.
	 */
	private void savePlaylist() {
		final Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager.action.SAVE", null, this, Audio239569_PlaylistManager.class);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", "Audio239569_playlist.json");

		Audio239569_PlaylistManager.setPlaylist(playlist);

		startService(intent);
	}

	/**
	 * Applies a shuffle mode to both this screen's playlist and the service's, updates the icon,
	 * persists the mode name under "PLAYLIST_MODE" in the shared preferences file read by
	 * loadShuffleMode, and shows the message if there is one. Null or empty messages, as the menu
	 * items pass, change the mode silently.
	 */
	private void setShuffleMode(final Playlist.ShuffleMode mode, final String message) {
		if (playlist != null) {
			playlist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = mode;
			if (mode == Playlist.ShuffleMode.SHUFFLE) {
				if (playlist != null) {
					// If the service list already has the local list's new order it is left
					// untouched, so both stay in step; otherwise, or with no local list, the
					// service list is shuffled itself.
					if (!servicePlaylist.hasSameOrder(playlist)) {
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);

		SharedPreferences prefs = getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	private void showPermissionDialog(final String message, final DialogInterface.OnClickListener onClick, final DialogInterface.OnCancelListener onCancel) {
		// Both buttons share one click listener, which tells them apart by the which value; a back
		// press or outside touch reaches the separate cancel listener.
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClick).setNegativeButton(android.R.string.cancel, onClick).setOnCancelListener(onCancel);
		builder.create().show();
	}

	/**
	 * Turns a fetch result into the dialog fields. A null result or the shared empty result
	 * (compared by reference) gives just the item title and no stream section. Otherwise the title
	 * gets two line separators and the stream title appended when that is non-empty, and the
	 * stream section lists online or offline status, current and unique listeners, peak, maximum
	 * and bitrate, one per line. Artist, album and year are always blanked, which hides their
	 * sections in updateTrackInfoDialog.
	 */
	private void fillTrackInfo(final AudioItem item, final FetchResult trackData) {
		String lineSeparator = System.getProperty("line.separator");
		if ((trackData == null) || (trackData == FetchResult.empty())) {
			trackInfoTitle = item.title;
			trackInfoShoutcast = "";
		} else {
			final String streamName = trackData.getStreamTitle();
			if (streamName.length() > 0) {
				trackInfoTitle = item.title + lineSeparator + lineSeparator + streamName;
			} else {
				trackInfoTitle = item.title;
			}
			String status;
			if (trackData.online != 0) {
				status = getString(R.string.metadata_status_online);
			} else {
				status = getString(R.string.metadata_status_offline);
			}
			String nextLine = getString(
					R.string.metadata_current_listeners, trackData.currentListeners,
					trackData.uniqueListeners);
			status += lineSeparator + nextLine;

			nextLine = getString(R.string.metadata_peak_listeners, trackData.peakListeners);
			status += lineSeparator + nextLine;

			nextLine = getString(R.string.metadata_max_listeners, trackData.maxListeners);
			status += lineSeparator + nextLine;

			nextLine = getString(R.string.metadata_bitrate, trackData.bitrate);
			trackInfoShoutcast = status + lineSeparator + nextLine;
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}

	/**
	 * Called when a fetch finishes. It clears the task and pending track, then posts to the
	 * activity's handler so the dialog work runs on the thread that created the handler. There it
	 * swaps progress dialog 3 for info dialog 2, starting at the top of the scroll view.
	 */
	void showTrackInfo(final AudioItem item, final FetchResult trackData) {
		trackInfoTask = null;
		pendingTrack = null;

		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					removeDialog(3);

					fillTrackInfo(item, trackData);
					trackInfoScrollY = 0;
					showingTrackInfo = true;

					showDialog(2);

					// A failed fetch records this URL in lastBadHtml, so a second request for
					// the same live stream skips the fetch.
					if ((trackData == null) || (trackData == FetchResult.empty())) {
						lastBadHtml = item.uri;
					}
				}
			});
		}
	}

	/**
	 * Shows nothing for a null or empty message.
	 */
	private void showToast(final String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * The pause button shows only when playback is running and the service is playing this
	 * screen's playlist; in every other case play shows, so another screen's playback never shows
	 * pause here.
	 */
	private void updatePlayPauseButtons(final boolean playing) {
		boolean showPause = playing;
		if (showPause) {
			boolean isActive = isPlayingPlaylist();
			showPause = isActive;
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * OFF, and any unlisted mode, uses the plain icon in the inactive color; ONE_TRACK switches to
	 * the repeat-one drawable and ALL_TRACKS to the plain drawable, both in the active color.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode mode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (mode) {
			case OFF:
			default:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				repeatIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
				repeatIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
				break;
			}
		}
	}

	/**
	 * Both icons come from the persisted preferences rather than from the playlist or service.
	 */
	private void updateModeIcons() {
		updateShuffleIcon(loadShuffleMode());
		updateRepeatIcon(loadRepeatMode());
	}

	/**
	 * While paused, blinkTimer toggles the current time text on and off.
	 */
	private void startBlinking() {
		if (blinkTimer != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Besides stopping the timer, this forces the time visible, since the timer may have stopped
	 * on a hidden tick.
	 */
	private void stopBlinking() {
		if ((blinkTimer != null) && (currentTimeView != null)) {
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used when playback stops: the bar goes back to the start and the time shows "0:00".
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Looks the bar up afresh each time because onStop nulls the field. The bar is enabled only
	 * while the service plays this playlist, with its maximum set to the track duration in the
	 * service's position units. A position or duration of -1 means unknown and shows "0:00". While
	 * playing it starts progressUpdater, which ticks once a second.
	 */
	private void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// A null title view means no title has been shown since playTrack or onStop
					// cleared it, so the service's title is filled in now.
					if (titleView == null) {
						setTrackTitle(audioService.getTitle());
					}

					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					position = audioService.getDuration();
					if (position != -1) {
						setTotalTimeText(TimeFormatter.format(position));
					} else {
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A drag seeks the service only if it still plays this playlist, but the time text
				// follows the thumb in any case.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public final void onProgressChanged(final SeekBar s, final int progress, final boolean fromUser) {
						if (fromUser && (audioService != null)) {
							if (isPlayingPlaylist()) {
								audioService.seekTo(progress);
							}
							setCurrentTimeText(TimeFormatter.format(progress));
						}
					}

					@Override
					public final void onStartTrackingTouch(final SeekBar s) {
					}

					@Override
					public final void onStopTrackingTouch(final SeekBar s) {
					}
				});
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Hands a track to SetRingtoneService to become a ringtone, notification or alarm sound. The
	 * chain of checks needs mounted external storage, a playlist, a valid index, a track that is
	 * not a live stream, and for ringtones a device with telephony. Each failed check shows its
	 * own long toast instead.
	 */
	private void applySoundType(final int trackIndex, final int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					if (!(item.source).isLiveStream()) {
						if (isPhoneCapable() || (soundType != RingtoneManager.TYPE_RINGTONE)) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
							intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_TYPE", soundType);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								       getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
								       Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					       getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
					       Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The view is looked up lazily and the call is a no-op if the layout has none.
	 */
	private void setCurrentTimeText(final String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * statusText is updated before the view check so the text is remembered even when the title
	 * view is absent.
	 */
	private void setTrackTitle(final String text) {
		statusText = text;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	/**
	 * Starts playback of one track. The item comes from the adapter, so the index must be an
	 * adapter position. The service gets this playlist with autoplay off and a play intent
	 * carrying the index. titleView is cleared so updateSeekBar fills the title from the service.
	 * If the service is not yet bound, binding is requested and onServiceConnected updates the bar
	 * later.
	 */
	private void playTrack(final int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = null;
		PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
		if (adapter != null) {
			item = adapter.getItem(trackIndex);
		}
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startIndex = 0;
				audioService.setAutoplay(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				titleView = null;
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * SHUFFLE only tints whatever drawable is set; SEQUENTIAL and any other mode resets the
	 * shuffle drawable and uses the inactive color.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
		ImageButton shuffleIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			switch (shuffleMode) {
				case SHUFFLE:
					shuffleIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
					break;
				case SEQUENTIAL:
				default:
					shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * Writes the saved fields into the inflated info view. The title falls back to the
	 * track_has_no_title string. Each optional section (artist, album, year, stream status,
	 * description) shows its heading, separator line and text only when its value is non-empty,
	 * and hides all three otherwise. Nothing happens unless the dialog is marked as showing and
	 * its view exists.
	 */
	void updateTrackInfoDialog() {
		View view = trackInfoView;
		if (showingTrackInfo && (view != null)) {
			TextView txtView = (TextView) view.findViewById(R.id.title_text);
			if (txtView != null) {
				if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
					txtView.setText(trackInfoTitle);
				} else {
					txtView.setText(getString(R.string.track_has_no_title));
				}
			}

			view = trackInfoView.findViewById(R.id.artist_heading);
			View separator = trackInfoView.findViewById(R.id.artist_line);
			txtView = (TextView) trackInfoView.findViewById(R.id.artist_text);
			if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
				if (separator != null) {
					separator.setVisibility(View.VISIBLE);
				}
				if (txtView != null) {
					txtView.setText(trackInfoArtist);
					txtView.setVisibility(View.VISIBLE);
				}
			} else {
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				if (separator != null) {
					separator.setVisibility(View.GONE);
				}
				if (txtView != null) {
					txtView.setVisibility(View.GONE);
				}
			}

			view = trackInfoView.findViewById(R.id.album_heading);
			separator = trackInfoView.findViewById(R.id.album_line);
			txtView = (TextView) trackInfoView.findViewById(R.id.album_text);
			if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
				if (separator != null) {
					separator.setVisibility(View.VISIBLE);
				}
				if (txtView != null) {
					txtView.setText(trackInfoAlbum);
					txtView.setVisibility(View.VISIBLE);
				}
			} else {
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				if (separator != null) {
					separator.setVisibility(View.GONE);
				}
				if (txtView != null) {
					txtView.setVisibility(View.GONE);
				}
			}

			view = trackInfoView.findViewById(R.id.year_heading);
			separator = trackInfoView.findViewById(R.id.year_line);
			txtView = (TextView) trackInfoView.findViewById(R.id.year_text);
			if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
				if (separator != null) {
					separator.setVisibility(View.VISIBLE);
				}
				if (txtView != null) {
					txtView.setText(trackInfoYear);
					txtView.setVisibility(View.VISIBLE);
				}
			} else {
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				if (separator != null) {
					separator.setVisibility(View.GONE);
				}
				if (txtView != null) {
					txtView.setVisibility(View.GONE);
				}
			}

			view = trackInfoView.findViewById(R.id.shoutcast_heading);
			separator = trackInfoView.findViewById(R.id.shoutcast_line);
			txtView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
				if (separator != null) {
					separator.setVisibility(View.VISIBLE);
				}
				if (txtView != null) {
					txtView.setText(trackInfoShoutcast);
					txtView.setVisibility(View.VISIBLE);
				}
			} else {
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				if (separator != null) {
					separator.setVisibility(View.GONE);
				}
				if (txtView != null) {
					txtView.setVisibility(View.GONE);
				}
			}

			view = trackInfoView.findViewById(R.id.description_heading);
			separator = trackInfoView.findViewById(R.id.description_line);
			txtView = (TextView) trackInfoView.findViewById(R.id.description_text);
			if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
				if (separator != null) {
					separator.setVisibility(View.VISIBLE);
				}
				if (txtView != null) {
					txtView.setText(trackInfoDescription);
					txtView.setVisibility(View.VISIBLE);

					final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						// The scroll is posted so it runs after the new description text is laid
						// out; scrolling now would be clamped to the old content height.
						scrollView.post(new Runnable() {
							@Override
							public final void run() {
								scrollView.scrollTo(0, trackInfoScrollY);
							}
						});
					}
				}
			} else {
				if (view != null) {
					view.setVisibility(View.GONE);
				}
				if (separator != null) {
					separator.setVisibility(View.GONE);
				}
				if (txtView != null) {
					txtView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Only the three RingtoneManager types have names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(final int type) {
		String name;

		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	private void setTotalTimeText(final String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Sets the repeat mode on the service and on this playlist, updates the icon and persists the
	 * name under "REPEAT_MODE" in the preferences file read by loadRepeatMode; a message is shown
	 * only when non-empty.
	 */
	private void setRepeatMode(final Playlist.RepeatMode mode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.repeatMode = mode;
		}
		updateRepeatIcon(mode);

		SharedPreferences prefs = getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * A color of -1 means take the active color from the toolbar theme; any other value is used
	 * directly. The inactive color blends the toolbar theme with the active color, or equals the
	 * active color when no toolbar theme is set. Transport buttons, title and times use the active
	 * color, and the shuffle and repeat indicators the inactive one.
	 */
	private void applyColorTheme(int color) {
		if (color == -1) {
			int themeResId = ThemeUtils.themeResId(this, R.attr.toolbar_theme);
			if (themeResId != 0) {
				activeColor = ThemeUtils.colorFromTheme(ThemeUtils.themeOf(this, themeResId));
			}
		} else {
			activeColor = color;
		}
		inactiveColor = activeColor;
		int themeResId = ThemeUtils.themeResId(this, R.attr.toolbar_theme);
		if (themeResId != 0) {
			inactiveColor = ThemeUtils.blendColor(ThemeUtils.themeOf(this, themeResId), activeColor);
		}

		ImageView playIcon = (ImageView) findViewById(R.id.play);
		if (playIcon != null) {
			playIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
		if (pauseIcon != null) {
			pauseIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		TextView titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null) {
			titleView.setTextColor(activeColor);
		}
		TextView timeView = (TextView) findViewById(R.id.time_current);
		if (timeView != null) {
			timeView.setTextColor(activeColor);
		}

		ImageView prevIcon = (ImageView) findViewById(R.id.prev);
		if (prevIcon != null) {
			prevIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView nextIcon = (ImageView) findViewById(R.id.next);
		if (nextIcon != null) {
			nextIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			shuffleIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}
		timeView = (TextView) findViewById(R.id.time_total);
		if (timeView != null) {
			timeView.setTextColor(activeColor);
		}
	}

	private boolean isPhoneCapable() {
		// Only a TelephonyManager reporting PHONE_TYPE_NONE counts as no phone; a missing manager
		// is treated as a phone.
		boolean phoneCapable = true;
		TelephonyManager telephoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if ((telephoneManager != null) && (telephoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
			phoneCapable = false;
		}
		return phoneCapable;
	}

	/**
	 * Swaps the refresh menu item for a progress layout.
	 */
	private void startRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
			progressWhenReady = false;
		} else {
			// We're not ready to start the refresh yet.
			// Set a flag to keep track of it for later.
			progressWhenReady = true;
		}
	}

	/**
	 * Clears the progress layout and any pending request to show it.
	 */
	void stopRefreshAnimation() {
		if (refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, (android.view.View) null);
		}
		progressWhenReady = false;
	}

	/**
	 * Creates the adapter on first use and otherwise just gives it the new playlist. It then
	 * scrolls to the row stored under "listIndex" in this activity's own preferences, which
	 * savePlaybackState writes. When an auto start is pending and the service is either active, or
	 * paused on a different playlist, it plays the first track; the pending flag is cleared either
	 * way.
	 */
	private void updatePlaylistView() {
		if (playlistView != null) {
			if (playlistView.getAdapter() == null) {
				playlistView.setAdapter(new PlaylistAdapter(this,
															this,
															this,
															playlist,
															R.layout.audio_list_row_audio239569));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				if (layoutManager != null) {
					layoutManager.scrollToPosition(listIndex);
				}
			}
			if (autoStartPending && (playlist != null) && (audioService != null)) {
				boolean matches = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isActive() || (audioService.isPaused() && !matches)) {
					playTrack(0);
				}
				autoStartPending = false;
			}
		}
	}

	/**
	 * Reads "REPEAT_MODE" from the shared preferences file, defaulting to OFF when nothing is
	 * stored.
	 */
	private Playlist.RepeatMode loadRepeatMode() {
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.repeatMode;
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Reads "PLAYLIST_MODE" from the shared preferences file, defaulting to SEQUENTIAL when
	 * nothing is stored.
	 */
	private Playlist.ShuffleMode loadShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.shuffleMode;
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private boolean canWriteSettings() {
		boolean canWrite = true;
		// Before API 23 there is no separate write-settings grant, so access is assumed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			canWrite = Settings.System.canWrite(this);
		}
		return canWrite;
	}

	/**
	 * Stores the first fully visible row, with -1 (no such row) saved as 0, plus the playlist's
	 * playback state name and current index, in this activity's own preferences.
	 */
	private void savePlaybackState() {
		if (layoutManager != null) {
			int index = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (index == -1) {
				index = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", index);
					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * First step of setting a sound when write-settings access is missing: after the user agrees,
	 * it opens the system screen for this app with request code 50. onActivityResult then
	 * continues with requestSoundPermission if access was granted.
	 */
	private void requestWriteSettingsPermission(final int requestType, final int trackIndex) {
		pendingRequestType = requestType;
		pendingTrackIndex = trackIndex;
		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					pendingRequestType = -1;
					pendingTrackIndex = -1;
					break;
				case DialogInterface.BUTTON_POSITIVE:
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:com.cynoza.dangdut.remix.asyik.terbaru"));
					startActivityForResult(intent, 50);
					break;
				default:
					pendingRequestType = -1;
					pendingTrackIndex = -1;
					break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(final DialogInterface dialog) {
				pendingRequestType = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	/**
	 * Gives the service a replacement playlist while keeping its place. If the service's list
	 * differs from this screen's list, it must be the same playlist as the new one or the method
	 * stops without handing it over. The current index is copied when it still points at the
	 * playing item; otherwise the playing item is searched in the new list by item, then by URI.
	 * For example an index of -1 with the playing URI at position 2 of the new list selects 2. The
	 * service's playback state is copied too.
	 */
	private void syncServicePlaylist(final Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.prepare();

				if (!serviceList.isEqualTo(playlist)) {
					if (!serviceList.isSameAs(newPlaylist)) {
						return;
					}
					int currentTrackIndex = serviceList.getCurrentIndex();
					if ((currentTrackIndex == -1) || !AudioItem.isSameTrack(serviceList.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							currentTrackIndex = newPlaylist.indexOf(currentTrack);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOf(currentTrack.uri);
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					// An index not valid in the new list, such as -1 from a failed search, leaves
					// the new list's own current index alone.
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.startIndex = 0;
		}
	}

	/**
	 * On connection the service reference comes out of the binder's serviceReference. The seek bar
	 * is refreshed, and blinking starts if the service is paused. If the service already holds a
	 * non-empty list that is the same playlist, this screen adopts the service's object, so later
	 * changes the service makes to it show up in the list. If the service has no or an empty list,
	 * it is given this one.
	 */
	private final ServiceConnection playbackConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(final ComponentName className, final IBinder service) {

			audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
			serviceBound = true;

			updateSeekBar();
			needsPolling();

			if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
				startBlinking();
			}

			if ((playlist != null) && (audioService != null)) {
				Playlist activePlaylist = audioService.getPlaylist();
				if ((activePlaylist != null) && (activePlaylist.size() != 0)) {
					if (playlist.isSameAs(activePlaylist)) {
						playlist = activePlaylist;
						audioService.startIndex = 0;
						audioService.setAutoplay(isAutoMode());
						isAutoMode();

						PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(activePlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setAutoplay(isAutoMode());
				}
				isAutoMode();
				if (autoStartPending) {
					playTrack(0);
					autoStartPending = false;
				}
			}
			updateModeIcons();
		}

		@Override
		public final void onServiceDisconnected(final ComponentName className) {
			// Only the bound flag is cleared; audioService keeps its last reference until
			// onDestroy.
			serviceBound = false;
		}
	};

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(final ComponentName className, final IBinder service) {

			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
			cacheBound = true;

			// Queues this playlist's cache data file with the cache service as soon as it
			// connects.
			cacheService.queueItem("Audio239569_cache.dat");
			isAutoMode();
		}

		@Override
		public final void onServiceDisconnected(final ComponentName className) {

			// cacheHandle is dropped along with the bound flag; cacheService itself keeps its
			// reference.
			cacheBound = false;
			cacheHandle = null;
			isAutoMode();
		}
	};

	/**
	 * Each tick flips the current time text between visible and invisible, and the next tick
	 * reverses it.
	 */
	private final BlinkHelper blinkTimer = new BlinkHelper(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});

	/**
	 * Created when the activity is constructed, so posted work runs on that thread, which
	 * showTrackInfo and onPrepareDialog rely on for dialog calls.
	 */
	private final Handler handler = new Handler();

	private int displayRotation = -1;

	/**
	 * Copies the service position to the bar and time text, then reposts itself a second later
	 * only while playing, so the loop ends by itself on pause or stop. A null bar ends the loop
	 * too.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int pos = audioService.getPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTimeText(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(pos);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					needsPolling();
				}
			}
		}
	};

	@Override
	protected String getActivityTitleForAnalytics() {

		return getString(R.string.Audio239569_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {

		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {

		return false;
	}

	/**
	 * The parent activity class names come from a resource array.
	 */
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

		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {

		return true;
	}

	/**
	 * Request code 50 is the write-settings screen opened by requestWriteSettingsPermission. If
	 * access is now granted and a request is still pending, the storage permission step follows;
	 * if not, the pending request is dropped.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if ((pendingRequestType != -1) && (pendingTrackIndex != -1)) {
					requestSoundPermission(pendingRequestType, pendingTrackIndex);
				}
			} else {
				pendingRequestType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles the control buttons. Play gives the service this playlist and starts the playlist's
	 * current track, or track 0 without a playlist. Previous and next go to the service only while
	 * it plays this playlist; otherwise they only move the local selection and redraw the list.
	 * Shuffle toggles between the two modes, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back
	 * to OFF, each with a toast.
	 */
	@Override
	public void onClick(final View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int currentIndex = 0;
					if (playlist != null) {
						currentIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TRACK_INDEX", currentIndex);
					intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
					startService(intent);

					getEventName();
					getActivityTitleForAnalytics();
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}

			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}

			} else if (id == R.id.prev) {
				// isPlayingPlaylist has just checked that audioService is not null, so it can be
				// used here without another check.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						RecyclerView.Adapter adapter = playlistView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}

			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getSkipAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.advance(Playlist.AdvanceReason.MANUAL);
						RecyclerView.Adapter adapter = playlistView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}

			} else if (id == R.id.indicator_shuffle) {
				Playlist.ShuffleMode currentMode = loadShuffleMode();
				if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}

			} else if (id == R.id.indicator_repeat) {
				Playlist.RepeatMode currentMode = loadRepeatMode();
				switch (currentMode) {
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * Context menu items carry the track index as item id and the action as group id. Groups 1 to
	 * 3 set a sound, checking write-settings access before storage permission. Group 4 shares, 6
	 * shows info, 11 and 12 download with or without autoplay, 13 cancels a download, 14 and 15
	 * play, 16 pauses, 17 stops, 18 restarts, and 19 deletes the cached copy. Unknown groups and
	 * an id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean handled;

		int trackIndex = item.getItemId();
		if (trackIndex != -1) {
			int groupId = item.getGroupId();
			switch (groupId) {

				case 1:
					if (ringtoneMenuEnabled) {
						if (canWriteSettings()) {
							requestSoundPermission(1, trackIndex);
						} else {
							requestWriteSettingsPermission(1, trackIndex);
						}
					}
					break;

				case 2:
					if (notificationMenuEnabled) {
						if (canWriteSettings()) {
							requestSoundPermission(2, trackIndex);
						} else {
							requestWriteSettingsPermission(2, trackIndex);
						}
					}
					break;

				case 3:
					if (alarmMenuEnabled) {
						if (canWriteSettings()) {
							requestSoundPermission(3, trackIndex);
						} else {
							requestWriteSettingsPermission(3, trackIndex);
						}
					}
					break;

				case 4:
					if (shareMenuEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem i = playlist.getItem(trackIndex);
							if (i != null) {
								String text = buildNowPlayingText(i);
								// Falls back to the app name when the built text is empty.
								if (text.length() == 0) {
									text = getString(R.string.listening_to, AppUtils.getAppName(this, themeColor));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;

				case 6:
					if (playlist != null) {
						AudioItem i = playlist.getItem(trackIndex);
						if (i != null) {
							(i.source).isLiveStream();
							pendingTrack = i;
							// Showing dialog 3 triggers onPrepareDialog, which starts the info
							// fetch for pendingTrack.
							showDialog(3);
						}
					}
					break;

				case 11:
					if (playlist != null) {
						AudioItem i = playlist.getItem(trackIndex);
						if ((i != null) && (i.isCacheable() && !(i.source).isLiveStream())) {
							if (cacheService != null) {
								// The direct call passes true as its last argument, matching the
								// AUTOPLAY true extra that the fallback intent sends when the
								// cache service is not bound.
								cacheService.startDownload(i.uri, false, true);
							} else {
								Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", i.uri);
								intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", true);
								startService(intent);
							}

							getEventName();
							getActivityTitleForAnalytics();
						}
					}
					break;

				case 12:
					if (playlist != null) {
						AudioItem i = playlist.getItem(trackIndex);
						if ((i != null) && (i.isCacheable() && !(i.source).isLiveStream())) {
							if (cacheService != null) {
								cacheService.startDownload(i.uri, false, false);
							} else {
								Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", i.uri);
								intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;

				case 13:
					if ((playlist != null) && (cacheService != null)) {
						AudioItem i = playlist.getItem(trackIndex);
						if (i != null) {
							cacheService.cancelDownload(i.uri);
						}
					}
					break;

				case 14:
					playTrack(trackIndex);
					getEventName();
					getActivityTitleForAnalytics();
					break;

				case 15:
					playTrack(trackIndex);
					getEventName();
					getActivityTitleForAnalytics();
					break;

				case 16:
					// Pause and stop act only when the service plays this playlist and the track
					// is playable; otherwise the item is still reported as handled.
					if ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && playlist.isPlayable(trackIndex)) {
						audioService.startIndex = 0;
						audioService.setAutoplay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;

				case 17:
					if ((audioService != null) && (playlist != null) && playlist.isSameAs(audioService.getPlaylist()) && playlist.isPlayable(trackIndex)) {
						audioService.startIndex = 0;
						audioService.setAutoplay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;

				case 18:
					// Restart seeks the service back to 0 when it plays this playlist, and resets
					// the cached size of the track to 0 whenever the cache service is bound; the
					// list is redrawn only if one of these happened.
					if ((audioService != null) && (playlist != null)) {
						boolean changed;
						if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isPlayable(trackIndex)) {
							audioService.startIndex = 0;
							audioService.setAutoplay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setItemSize(playlist.getUri(trackIndex), 0);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.setItemSize(playlist.getUri(trackIndex), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							RecyclerView.Adapter adapter = playlistView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case 19:
					if (playlist != null) {
						AudioItem i = playlist.getItem(trackIndex);
						if (i != null) {
							if (cacheService != null) {
								cacheService.deleteItem(i.uri);
							} else {
								Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", i.uri);
								startService(intent);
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
	 * Inflates the control bar, wires the buttons and the list, and restores saved dialog and
	 * refresh state. It then picks the playlist source. If the manager is already loading or
	 * expanding, the screen waits for its broadcast. An expandable playlist is loaded from the
	 * saved file. Any other playlist is built from the resource arrays and shown at once.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Audio239569_activity_title);

		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.music_controls);
			controls.setInflatedId(View.NO_ID);
			// A stub that inflates to nothing has the stub itself hidden so no empty bar remains.
			View parentView = controls.inflate();
			if (parentView == null) {
				controls.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		playlistView = (RecyclerView) findViewById(R.id.recycler);
		playlistView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		playlistView.setLayoutManager(layoutManager);

		if (themeColor == -1) {
			themeColor = AppUtils.getAccentColor(this);
		}

		boolean gettingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Info is still in progress if a fetch was pending or the dialog was open when the
			// state was saved.
			gettingTrackInfo = (pendingTrack != null) || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		autoStartPending = false;
		if (Audio239569_PlaylistManager.isLoadingOrExpanding(this)) {
			// On a first launch while the manager is busy, the expandable flag is computed here;
			// after recreation the saved values are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio239569_track_types, R.array.Audio239569_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio239569_PlaylistManager.isExpanding(this)) {
				startRefreshAnimation();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio239569_track_types, R.array.Audio239569_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAgeMillis;
				// While track info was showing or being fetched the maximum age is 0; otherwise a
				// saved playlist up to one day old is accepted.
				if ((showingTrackInfo) || gettingTrackInfo) {
					maxAgeMillis = 0L;
				} else {
					// A saved playlist younger than this is reused.
					maxAgeMillis = DateUtils.DAY_IN_MILLIS;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				Playlist.Builder builder = new Playlist.Builder(this);
				builder.id = "Audio239569/playlist_721756_671315_239569";
				builder.withTracks(this, R.array.Audio239569_track_files, R.array.Audio239569_track_titles, R.array.Audio239569_track_descriptions, R.array.Audio239569_track_types);
				builder.expandMode = Playlist.ExpandMode.AUTOMATIC;
				builder.shuffleMode = loadShuffleMode();
				builder.repeatMode = loadRepeatMode();
				builder.className = getClass().getName();
				playlist = builder.build();
				updatePlaylistView();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.attach(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		// The current display rotation is remembered in displayRotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
		applyColorTheme(-1);
	}

	/**
	 * Dialog 3 is an indeterminate progress dialog whose cancel stops the running info task and
	 * removes the dialog so it is built fresh next time. Dialog 2 wraps a newly inflated track
	 * info view, kept in trackInfoView for updateTrackInfoDialog and onSaveInstanceState; OK and
	 * cancel both mark it as no longer showing.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;

		int layoutRes;

		switch (id) {
			case 3: {
				ProgressDialog dlg = new ProgressDialog(this);
				dialog = dlg;
				dlg.setMessage(getString(R.string.getting_track_info));
				dlg.setIndeterminate(true);
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(final DialogInterface iface) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrack = null;
							removeDialog(3);
						}
					}
				});
			}
			break;

			case 2: {

				layoutRes = R.layout.audio_track_info;

				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(layoutRes, null);
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface iface, final int response) {
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(final DialogInterface iface) {
						showingTrackInfo = false;
					}
				});
				dialog = builder.create();
			}
			break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * The share item is pinned to the toolbar with its icon when shareInToolbar is set, and
	 * removed otherwise. The refresh item is kept only when needRefreshAction is set and is
	 * remembered so the animation can attach to it, replaying any animation requested earlier.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		int menuRes = R.menu.audio_list_options_menu;

		MenuInflater mi = getMenuInflater();
		mi.inflate(menuRes, menu);

		if (shareInToolbar) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

					item.setIcon(R.drawable.ic_share_black_24dp);

				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				startRefreshAnimation();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(mi, menu, false);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	/**
	 * Cancels an info fetch still running and drops the pending track and the service reference.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrack = null;
		audioService = null;
	}

	/**
	 * Share builds its text from the service's title, unless it is the no_track placeholder,
	 * adding the URI of a remote item. With no service track it uses the playlist's current item,
	 * and with neither it names the app. Refresh saves the scroll position and then starts a fresh
	 * expansion. The repeat items act only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();

		switch (id) {

			case R.id.share: {
				String text = "";
				if ((audioService != null) && audioService.hasTrack()) {
					String title = audioService.getTitle();
					if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
						text = getString(R.string.listening_to, title);
					}
					AudioItem i = audioService.getCurrentItem();
					if (i != null) {
						if (i.isRemote()) {
							if (text.length() > 0) {
								text += " ";
							}
							text += i.uri;
						}
					}
				} else {
					if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
						text = buildNowPlayingText(playlist.getCurrentItem());
					}
				}
				if (text.length() == 0) {
					text = getString(R.string.listening_to, AppUtils.getAppName(this, themeColor));
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(intent);
				handled = true;
				break;
			}

			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;

			case R.id.refresh:

				savePlaybackState();

				expandPlaylist();

				getEventName();
				getActivityTitleForAnalytics();

				handled = true;
				break;

			case R.id.shuffle_mode_on:

				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:

				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:

				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:

				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:

				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null && playlist.getCurrentIndex() != -1) {
					layoutManager.scrollToPosition(playlist.getCurrentIndex());
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;

			default:
				break;
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * Saving here means the scroll position and current track survive whatever follows the pause.
	 */
	@Override
	protected void onPause() {

		super.onPause();

		savePlaybackState();

		retainingInstance = false;
	}

	/**
	 * Dialog 3 starts the info fetch for pendingTrack. Live streams are fetched by Fetcher unless
	 * the same URI failed last time, in which case the dialog shows at once with the empty result.
	 * Asset and remote tracks use their info tasks. Their results are not copied: showTrackInfo
	 * gets the empty result, so the dialog shows just title and description. Dialog 2 is refreshed
	 * from the saved fields.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {

			case 3:
				final AudioItem track = pendingTrack;
				if (track != null) {
					boolean isLiveStream = (track.source).isLiveStream();
					if (isLiveStream) {

						if (isNewBadHtml(track.uri)) {
							pendingTrack = track;
							Fetcher task = new Fetcher(new Fetcher.DownloadListener() {

								@Override
								public final void onFetched(final FetchResult taskResult) {
									showTrackInfo(track, taskResult);
								}
							});
							trackInfoTask = task;
							task.execute(track.uri);
						} else {
							showTrackInfo(track, FetchResult.empty());
						}
					} else {
						pendingTrack = track;
						TrackInfoListener resultHandler = new TrackInfoListener() {

							@Override
							public final void onTrackInfo(final TrackInfo taskResult) {
								showTrackInfo(track, FetchResult.empty());
							}
						};
						if (track.isAsset()) {
							AssetInfoTask task = new AssetInfoTask(resultHandler);
							trackInfoTask = task;
							try {
								String path = track.uri;
								// Asset paths are relative to the playlist folder when it has one,
								// e.g. folder "music" and URI "a.mp3" open "music/a.mp3".
								String folder = (playlist != null) ? playlist.folder : null;
								if ((folder != null) && !"".equals(folder)) {
									path = folder + "/" + path;
								}
								task.execute(getAssets().openFd(path));
							} catch (IOException e) {
								e.printStackTrace();
								trackInfoTask = null;
								pendingTrack = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public final void run() {
											removeDialog(3);
										}
									});
								}
							}
						} else {
							RemoteInfoTask task = new RemoteInfoTask(resultHandler);
							trackInfoTask = task;
							task.execute(track.uri);
						}
					}
				} else {
					// With no pending track, such as after a restore that had none, the progress
					// dialog is removed on the next handler turn.
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public final void run() {
								removeDialog(3);
							}
						});
					}
				}
				break;

			case 2:
				updateTrackInfoDialog();
				break;

			default:
				break;
		}
	}

	/**
	 * Checks the submenu entry that matches each persisted mode; without a stored repeat mode OFF
	 * is checked.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				Playlist.ShuffleMode shuffleMode = loadShuffleMode();
				int itemId = R.id.shuffle_mode_on;
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
					itemId = R.id.shuffle_mode_off;
				}
				item = submenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				Playlist.RepeatMode repeatMode = loadRepeatMode();
				int itemId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				item = submenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Request codes 1 to 3 are the sound types passed by requestSoundPermission; only the first
	 * grant result is checked. Other codes go to the superclass. The pending request is cleared
	 * after every result, granted or not.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestType, final String permissions[], final int[] grantResults) {
		switch (requestType) {
		case 1:
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				applySoundType(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				applySoundType(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				applySoundType(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestType, permissions, grantResults);
			break;
		}
		pendingRequestType = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * When returning to an expandable playlist, the manager's last status decides: EXPANDED starts
	 * a new expansion and SAVED reloads the file if it is under a day old.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();

		if (playlistExpandable) {

			AdManager.refresh();
			PlaylistStatus status = Audio239569_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}

	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {

		retainingInstance = true;

		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * The scroll offset is read from the live view only while the info dialog is showing;
	 * otherwise it is not stored and onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {

		super.onSaveInstanceState(outState);

		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		View view = trackInfoView;
		if (showingTrackInfo && (view != null)) {
			final View scroll = view.findViewById(R.id.scrollview);
			if (scroll != null) {
				trackInfoScrollY = scroll.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the playback service with a START intent unless a bind is already bound or requested,
	 * and registers the audio, ringtone and playlist manager receivers. Each receiver is created
	 * and registered only when its field is null, so repeated starts do not register twice; onStop
	 * unregisters them and nulls the fields.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		playerMode = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent audioIntent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
			bindService(audioIntent, playbackConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.STATE_CHANGED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.POSITION_CHANGED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.TRACK_CHANGED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels a
	 * cache sync, unbinds the playback service and unregisters the receivers. The cached title and
	 * seek bar views are dropped so the next start looks them up again.
	 */
	@Override
	protected void onStop() {

		super.onStop();

		if (playlistExpandable && !Audio239569_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound || serviceBindRequested) {
			unbindService(playbackConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		titleView = null;
		seekBar = null;

		stopRefreshAnimation();
	}

	/**
	 * A color of -1 leaves the control bar background unchanged; the text color is passed on to
	 * applyColorTheme, which treats -1 as "use the toolbar theme".
	 */
	@Override
	protected void onToolbarSwatchReady(final int color, final int toolbarTextColor) {

		if (color != -1) {
			this.toolbarColor = color;

			LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(this.toolbarColor);
			}
		}

		applyColorTheme(toolbarTextColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Builds the per-track menu with the track index as item id and the action as group id,
	 * matching onContextItemSelected. Track info needs a real item, and the ringtone entry needs a
	 * device with telephony.
	 */
	@Override
	public final void onCreateContextMenu(final ContextMenu menu, final int trackIndex) {
		if ((playlist != null) && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneMenuEnabled && isPhoneCapable()) {
				menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationMenuEnabled) {
				menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmMenuEnabled) {
				menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareMenuEnabled) {
				menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public final void onItemClick(final int trackIndex) {
		// Negative positions, such as a row no longer in the adapter, are ignored.
		if (trackIndex >= 0) {
			playTrack(trackIndex);

			getEventName();
			getActivityTitleForAnalytics();
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			isAutoMode();
		}
	}

	/**
	 * Handles service broadcasts only while the service plays this playlist. A state change maps
	 * the state name to a PlaybackState with valueOf, updates buttons, seek bar, blinking and
	 * title, then redraws the list so row states follow. Position updates move the bar.
	 * Now-playing text sets the title, and error messages replace it.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			boolean active = isPlayingPlaylist();
			if (active) {
				if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.STATE");
					intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.PLAYER_TYPE", 0);
					switch (AudioService.PlaybackState.valueOf(state)) {
						case Playing:
							isSeekBarEnabled();
							updateSeekBar();
							updatePlayPauseButtons(true);
							stopBlinking();
							break;
						case Paused:
							updatePlayPauseButtons(false);
							startBlinking();
							break;
						case Preparing:
							if (audioService != null) {
								setTrackTitle(audioService.getTitle());
							}
							updatePlayPauseButtons(true);
							stopBlinking();
							if (seekBar != null) {
								seekBar.setProgress(0);
							}
							setCurrentTimeText("0:00");
							break;
						case Stopped:
							resetSeekBar();
							updatePlayPauseButtons(false);
							stopBlinking();
							// On stop a real title is cleared, while the no_track placeholder is
							// left showing.
							if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
								setTrackTitle("");
							}
							break;
						default:
							break;
					}
					RecyclerView.Adapter adapter = playlistView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						int position = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.SEEK_POSITION", 0);
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						needsPolling();
					}
				} else if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					isNowPlayingTextEnabled();
					String text = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.NOW_PLAYING_TEXT");
					// Empty text shows the no_track string. Text arriving while the service is
					// stopped clears a real title instead of replacing it.
					if ((text == null) || (text.length() == 0)) {
						text = getString(R.string.no_track);
					} else {
						if ((audioService != null) && (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)) {
							if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
								text = "";
							}
						}
					}
					setTrackTitle(text);
				} else if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.TRACK_CHANGED".equals(action)) {

				} else if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.ERROR_MESSAGE");
					if (message != null) {
						setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Background pass that reconciles the cache service's entries with this playlist. Entries
	 * marked cached lose the mark unless keepCached is on and the file exists. Queued entries
	 * start downloading when auto-download is on. Playing or streaming marks on anything but the
	 * service's current track become STOPPED. The current track is marked STREAMING, PLAYING or
	 * PAUSED. The Boolean result says whether the list needs redrawing.
	 */
	final class CacheSyncTask extends AsyncTask {
		Audio239569 activity;

		@Override
		protected final Object doInBackground(final Object[] params) {
			boolean notify;

			if ((activity.playlist != null) && (activity.cacheService != null)) {

				boolean keepCached = CachePreferences.keepCached();
				boolean downloadAutomatically = CachePreferences.autoDownload();
				if (activity.audioService != null) {
					boolean activePlaylistMatchesMine = activity.playlist.isSameAs(activity.audioService.getPlaylist());
					AudioItem currentTrack;
					if (activePlaylistMatchesMine) {
						currentTrack = activity.audioService.getCurrentItem();
					} else {
						// When the service plays another playlist, comparing against an empty item
						// means no track here counts as current.
						currentTrack = AudioItem.empty();
					}

					int count = activity.playlist.size();
					notify = false;
					// The loop checks isCancelled on each step so a cancel from onStop ends it
					// early.
					for (int i = 0; (i < count) && !isCancelled(); ++i) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String url = item.uri;
							boolean isCurrentTrack = item.isSameAs(currentTrack);
							if (activity.cacheService.hasItem(url)) {
								CacheItem cacheItem = activity.cacheService.getItem(url);
								if (cacheItem.cached && !(keepCached && activity.isCachedFilePresent(url))) {
									activity.cacheService.setItemCached(url, false);
									notify = true;
								}
								CacheItem.CacheState status = cacheItem.state;
								if (downloadAutomatically && (status == CacheItem.CacheState.QUEUED)) {
									if (item.isCacheable() && !(item.source).isLiveStream()) {
										activity.cacheService.startDownload(item.uri, false, false);
									}
								} else if (((status == CacheItem.CacheState.PLAYING) || (status == CacheItem.CacheState.STREAMING))
										&& (!activePlaylistMatchesMine || !isCurrentTrack)) {
									activity.cacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
									notify = true;
								}
							}
							if (activePlaylistMatchesMine && isCurrentTrack) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.cacheService.setItemStatus(url, CacheItem.CacheState.STREAMING);
										notify = true;
									} else {
										activity.cacheService.setItemStatus(url, CacheItem.CacheState.PLAYING);
										notify = true;
									}
								} else if (activity.audioService.isPaused()) {
									activity.cacheService.setItemStatus(url, CacheItem.CacheState.PAUSED);
									notify = true;
								}
							}
						}
					}
				} else {
					// Without a playback service only the cached marks are checked; playing states
					// are left as they are.
					int count = activity.playlist.size();
					notify = false;
					for (int i = 0; (i < count) && !isCancelled(); ++i) {
						AudioItem item = activity.playlist.getItem(i);
						if (item != null) {
							String url = item.uri;
							if (activity.cacheService.hasItem(url) && activity.cacheService.getItem(url).cached
									&& !(keepCached && activity.isCachedFilePresent(url))) {
								activity.cacheService.setItemCached(url, false);
								notify = true;
							}
						}
					}
				}
			} else {
				notify = false;
			}

			return new Boolean(notify);
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(final Object result) {
			Boolean notify = (Boolean) result;

			// A cancelled task or one that changed nothing does not redraw the list.
			if (!isCancelled() && notify && (activity.playlistView != null)) {
				RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.cynoza.dangdut.remix.asyik.terbaru.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Handles the playlist manager's answers. LOADED and EXPANDED adopt the manager's playlist,
	 * reapply the persisted modes, sync it to the service and refresh list and icons. LOADED also
	 * saves it back and refreshes the seek bar and blinking, and EXPANDED stops the refresh
	 * animation. NOT_LOADED starts an expansion, and an ERROR with status ERROR_EXPANDING stops
	 * the animation.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist is replaced, so it compares the service with the
				// old list; a service without a playlist counts as a match.
				boolean activePlaylistMatchesMine = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = loadRepeatMode();
				Playlist.ShuffleMode shuffleMode = loadShuffleMode();

				Playlist newPlaylist = Audio239569_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					updatePlaylistView();

					updateModeIcons();

					savePlaylist();
					if (activePlaylistMatchesMine) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
					isSeekBarEnabled();
					updateSeekBar();
					needsPolling();

					if ((audioService != null) && isPlayingPlaylist()
							&& (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)) {
						startBlinking();
					}
					isAutoMode();
				}
			} else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				expandPlaylist();
			} else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// As for LOADED, this match is decided against the list being replaced.
				boolean activePlaylistMatchesMine = (audioService != null) && ((audioService.getPlaylist() == null) || audioService.getPlaylist().isSameAs(playlist));
				Playlist.RepeatMode repeatMode = loadRepeatMode();
				Playlist.ShuffleMode shuffleMode = loadShuffleMode();

				Playlist newPlaylist = Audio239569_PlaylistManager.getPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					updatePlaylistView();

					updateModeIcons();

					if (activePlaylistMatchesMine) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
					isAutoMode();
				}
				stopRefreshAnimation();
			} else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus s = PlaylistStatus.valueOf(status);
					switch (s) {
						case ERROR_EXPANDING:
							stopRefreshAnimation();
							break;
						default:
							break;
					}
				}
			}
		}
	}

}
