/*
 * Runs playlist work on a background worker as a queued service: callers send a LOAD, EXPAND, SAVE
 * or CANCEL intent, and onHandleIntent handles them one at a time, reporting each outcome by
 * broadcast. Loading reads a saved playlist through a Playlist.PlaylistLoader and rejects it if it
 * is older than a maximum age. Expanding rebuilds the current playlist from four string-array
 * resources through a Playlist.PlaylistExpander, and can then save it. The latest result lives in
 * the static currentPlaylist, which SAVE and EXPAND read, so a LOAD or setPlaylist must come
 * first. Every status change goes through setStatus, which also persists it to private preferences
 * so the static readStatus helpers can report progress to other components.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService runs onHandleIntent for each queued intent in order on one worker thread, while
 * onStartCommand and onDestroy run on the main thread, so the fields below are volatile to be read
 * across those threads.
 */
public class Audio239569_PlaylistManager extends IntentService {
	
	private static final String BROADCAST_PACKAGE_NAME
			= "com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager";
	private static final String EXTRA_PACKAGE_NAME
			= "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager";

	/**
	 * Sent by broadcastError with EXTRA_STATUS and, when known, the file name or playlist id.
	 */
	static final String BROADCAST_ACTION_ERROR
			= BROADCAST_PACKAGE_NAME + ".broadcast.ERROR";
	public static final String EXTRA_STATUS
			= EXTRA_PACKAGE_NAME + ".extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID
			= EXTRA_PACKAGE_NAME + ".extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME
			= EXTRA_PACKAGE_NAME + ".extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS
			= EXTRA_PACKAGE_NAME + ".extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID
			= EXTRA_PACKAGE_NAME + ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID
			= EXTRA_PACKAGE_NAME + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID
			= EXTRA_PACKAGE_NAME + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID
			= EXTRA_PACKAGE_NAME + ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING
			= EXTRA_PACKAGE_NAME + ".extra.SAVE_AFTER_EXPANDING";

	/**
	 * Mirrors the last value passed to setStatus; broadcastError and the NOT_LOADED broadcast read
	 * it, so it must be set before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and checked by the worker; nothing resets it, so it lasts for
	 * this service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Holds whichever loader ran last, for loading or for saving, so CANCEL and onDestroy can
	 * signal it through its command field.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;

	/**
	 * Static so it outlives this service instance; getPlaylist, setPlaylist, LOAD, EXPAND and SAVE
	 * all share it.
	 */
	private static volatile Playlist currentPlaylist;

	private static final String ACTION_LOAD
			= BROADCAST_PACKAGE_NAME + ".action.LOAD";
	private static final String ACTION_SAVE
			= BROADCAST_PACKAGE_NAME + ".action.SAVE";
	private static final String ACTION_CANCEL
			= BROADCAST_PACKAGE_NAME + ".action.CANCEL";
	private static final String ACTION_EXPAND
			= BROADCAST_PACKAGE_NAME + ".action.EXPAND";

	private static final String PREFERENCES
			= "com.cynoza.dangdut.remix.asyik.terbaru.Audio239569.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000, well inside int range; used as LOAD's default maximum age.
	 */
	private static final long ONE_DAY_MILLISECS = 24 * 60 * 60 * 1000;

	public Audio239569_PlaylistManager() {
		super(Audio239569_PlaylistManager.class.getSimpleName());
	}
	/**
	 * Returns UNKNOWN when nothing is stored; otherwise the stored name is mapped back with
	 * valueOf, which matches because setStatus writes only enum names.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		SharedPreferences prefs = context.getSharedPreferences(
				PREFERENCES,
				Context.MODE_PRIVATE
		);
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		if ((prefs != null) && prefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(
				prefs.getString(PREF_STATUS, status.name())
			);
		}
		return status;
	}

	/**
	 * Judged only from the persisted status, so it can be queried without a reference to the
	 * running service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING));
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING));
	}

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is handled here on the main thread because queued intents wait behind the one
		// being processed; it flags cancellation, signals any loader and expander, and stops the
		// service.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.command = Playlist.PlaylistLoader.LoaderCommand.CANCEL;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A loader whose status is SAVING is not told to cancel, unlike a pending or running load.
		if ((status != PlaylistStatus.SAVING)
			 && (playlistStore != null)
			 && (playlistStore.isRunning() || playlistStore.isPending())) {
			playlistStore.command = Playlist.PlaylistLoader.LoaderCommand.CANCEL;
		}
		if ((playlistExpander != null)
			 && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra defaults to one day.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS);
				// A null or empty name fails at once with ERROR_LOADING, without creating a
				// loader.
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation can come from the flag or from either worker object; any of the
					// three turns the outcome into CANCELLED_LOADING, even when a playlist was
					// read.
					if (!cancelled
							&& ((playlistStore == null) || !playlistStore.isCancelled())
							&& ((playlistExpander == null) || !playlistExpander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// A null result carries whatever status loadPlaylist left, such as
							// STALE, NOT_FOUND or ERROR_LOADING.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// EXPAND works on the playlist already held in currentPlaylist; with none, it
				// reports ERROR_EXPANDING with neither filename nor id.
				Playlist unexpandedPlaylist = currentPlaylist;
				if (unexpandedPlaylist != null) {
					String unexpandedPlaylistID = unexpandedPlaylist.id;
					// Each of the four IDs is passed to getStringArray, so the caller must supply
					// a string-array resource for every one; the default 0 names no resource.
					int filesResID = intent.getIntExtra(
							EXTRA_FILES_RES_ID,
							0
					);
					int titlesResID = intent.getIntExtra(
							EXTRA_TITLES_RES_ID,
							0
					);
					int descriptionsResID = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID,
							0
					);
					int trackTypesResID = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID,
							0
					);
					String filename = intent.getStringExtra(
							EXTRA_FILENAME
					);
					// Saving is asked for only when the flag is set and the name is not empty; a
					// null name passes this test and is then rejected by savePlaylist with
					// ERROR_SAVING.
					boolean saveAfterExpansion
							= (!"".equals(filename))
							&& intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING,
								false
							);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.id);
					} else if (unexpandedPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new Playlist.PlaylistExpander(
									unexpandedPlaylist.id,
									unexpandedPlaylist.title
							);
							if (playlistExpander != null) {
								String[] allFiles = resources.getStringArray(filesResID);
								String[] allTitles = resources.getStringArray(titlesResID);
								String[] allDescriptions = resources.getStringArray(descriptionsResID);
								String[] allTrackTypes = resources.getStringArray(trackTypesResID);
								// The constructor takes only id and title, so the remaining
								// metadata is copied across before expand runs.
								playlistExpander.description = unexpandedPlaylist.description;
								playlistExpander.category = unexpandedPlaylist.category;
								playlistExpander.creator = unexpandedPlaylist.creator;
								playlistExpander.language = unexpandedPlaylist.language;
								playlist = playlistExpander.expand(allFiles, allTitles, allDescriptions, allTrackTypes)
										.toPlaylist();
							}
						}
					}
					// A cancelled expander takes precedence over the other outcomes; a flag-only
					// cancellation was already reported before expansion was attempted.
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylistID);
					} else if (cancelled) {
						// already reported as CANCELLED_EXPANDING above
					} else if (playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, unexpandedPlaylistID);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									BROADCAST_ACTION_PLAYLIST_EXPANDED
							);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the unexpanded one before the
							// broadcast, so a receiver calling getPlaylist already gets it.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(
									EXTRA_PLAYLIST_ID,
									playlist.id
							);
							sendBroadcast(broadcastIntent);
						}
						// Saving happens after the EXPANDED broadcast, so status then moves on to
						// SAVING and on to SAVED or ERROR_SAVING.
						if (saveAfterExpansion) {
							savePlaylist(playlist, filename);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds when the intent is processed, not when it
				// was sent.
				Playlist playlist = currentPlaylist;
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// noop
			}
		}
	}

	/**
	 * Creates a new loader in playlistStore so CANCEL can reach it, reads the file, and builds a
	 * Playlist only if the load is neither cancelled, failed nor too old; every path sets a status
	 * except a cancelled load, which leaves LOADING for the caller to replace.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistStore = new Playlist.PlaylistLoader();
		if (playlistStore == null) {
			return playlist;
		}
		try {
			// Taken before loading, so time spent reading does not count toward the playlist's
			// age.
			final long longNow = System.currentTimeMillis();
			playlistStore.load(this, filename);
			if (!playlistStore.isCancelled()
					&& !playlistStore.hasFailed()) {
				// Example: maxAgeMillis 86,400,000 and a timestamp two days back give ageMillis
				// 172,800,000, which is STALE; a timestamp in the future gives a negative age,
				// also STALE.
				long ageMillis = longNow - playlistStore.timestamp;
				// a non-positive maximum age accepts a saved playlist of any age
				if ((maxAgeMillis > 0) &&
					((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = playlistStore.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} else if (playlistStore.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException fne) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Rejects a null playlist or a null or empty name with ERROR_SAVING; otherwise wraps the
	 * playlist in a fresh loader, stored in playlistStore so CANCEL can signal it, and broadcasts
	 * PLAYLIST_SAVED with the name on success.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean errorSaving = ((playlist == null)
				|| (filename == null)
				|| "".equals(filename));
		if (!errorSaving) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistLoader(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(
						EXTRA_FILENAME,
						filename
				);
				sendBroadcast(broadcastIntent);
				errorSaving = false;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				errorSaving = true;
			}
		}
		if (errorSaving) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the field and commits the name synchronously to the private preferences, so
	 * readStatus called from another component sees the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				PREFERENCES,
				Context.MODE_PRIVATE
		);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, status.name());
				editor.commit();
			}
		}
	}

	static final String BROADCAST_ACTION_PLAYLIST_EXPANDED
			= BROADCAST_PACKAGE_NAME + ".broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ACTION_PLAYLIST_LOADED
			= BROADCAST_PACKAGE_NAME + ".broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED
			= BROADCAST_PACKAGE_NAME + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_SAVED
			= BROADCAST_PACKAGE_NAME + ".broadcast.PLAYLIST_SAVED";

	/**
	 * Reads status from the field, so each caller sets the matching error status first; filename
	 * and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(
				EXTRA_FILENAME,
				filename
			);
		}
		if (playlistID != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		sendBroadcast(broadcastIntent);
	}

}
