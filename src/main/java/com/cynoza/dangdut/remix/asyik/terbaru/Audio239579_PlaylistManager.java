package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Super simple class for loading, saving, expanding and getting a current playlist. All
 * commands are executed in background.
 *
 */
public class Audio239579_PlaylistManager extends IntentService {
    /** Action key for loading a playlist. Requires extras FILENAME and MAX AGE IN MILLISECONDS. */
    public final static String ACTION_LOAD = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.action.LOAD";
    /** Action key for saving the current playlist. Requires extra FILENAME. */
    public final static String ACTION_SAVE = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.action.SAVE";
    /** Action key for expanding the current playlist. Requires extras FILES_RES_ID, TITLES_RES_ID,
    DESCRIPTIONS_RES_ID and TRACK_TYPES_RES_ID. May include extras FILENAME and SAVE_AFTER_EXPANDING. */
    public final static String ACTION_EXPAND = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.action.EXPAND";
    /** Action key for cancelling loading, expanding or saving. Mainly useful for notifications to be able to cancel if the load,
     * expand or save process chokes and hangs. */
    public final static String ACTION_CANCEL = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.action.CANCEL";
    /** Key for a boolean flag that specifies if the current playlist should be saved after expanding it is complete. */
    public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /** Key for a String extra containing a playlist's filename. */
    public final static String EXTRA_FILENAME = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME";
    /** Key for an extra with the res ID for a String array of files to add to the current playlist. */
    public final static String EXTRA_FILES_RES_ID = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILES_RES_ID";
    /** Key for an extra with the res ID for a String array of track titles to add to the current playlist. */
    public final static String EXTRA_TITLES_RES_ID = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TITLES_RES_ID";
    /** Key for an extra with the res ID for a String array of track descriptions to add to the current playlist. */
    public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /* Key for an extra with the res ID for a String array of tracks types to add to the current playlist. */
    public final static String EXTRA_TRACK_TYPES_RES_ID = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /** Key for an extra with a long containing time in milliseconds after which the current playlist is considered stale. */
    public final static String EXTRA_MAX_AGE_MILLISECS = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /** Key for an extra with a String containing the current playlist's status. */
    public final static String EXTRA_STATUS = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.STATUS";
    /** Key for an extra with a String containing the current playlist's ID. */
    public final static String EXTRA_PLAYLIST_ID = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Like the error broadcast, these are sent with CATEGORY_DEFAULT. LOADED and SAVED carry
     * FILENAME, EXPANDED carries PLAYLIST_ID, and NOT_LOADED carries STATUS and FILENAME.
     */
    public final static String BROADCAST_PLAYLIST_LOADED = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public final static String BROADCAST_PLAYLIST_EXPANDED = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public final static String BROADCAST_PLAYLIST_SAVED = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /** Broadcast Intent. Extra STATUS is always given. Extras
     * FILENAME and/or PLAYLIST_ID are given if relevant for the error.*/
    public final static String BROADCAST_ERROR = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager.broadcast.ERROR";
    /** The name of the shared preferences file in which the current playlist's status as a String is saved. */
    final static String PREFS_NAME = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239579.PlaylistManager";
    /** The name of the shared preferences key for a String containing the current playlist's status. */
    final static String PREFS_KEY_STATUS = "STATUS";

    /**
     * Static, so the playlist is kept after this service instance is destroyed and is shared with
     * the rest of the app through the static accessors.
     */
    private static volatile Playlist currentPlaylist;

    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** Creates an Audio239579_PlaylistManager IntentService. */
    public Audio239579_PlaylistManager() {
        // This is the name IntentService gives its worker thread.
        super("Audio239579_PlaylistManager");
    }

    /**
     * @return Audio239579_PlaylistManager's current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * Sets Audio239579_PlaylistManager's current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * @return The current status specified in Shared Preferences with a key using PREFS_KEY_STATUS.
     * @see #PREFS_NAME
     * @see #PREFS_KEY_STATUS
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus res = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
            // valueOf throws IllegalArgumentException if the stored string is not the name of a
            // PlaylistStatus constant.
            res = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return res;
    }

    /**
     * Reads the persisted status, not the service's field, so it can be called without a running
     * service instance.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running save is not cancelled when the service is destroyed, so a playlist being
        // written is allowed to finish; loads and expansions are cancelled.
        if (status != PlaylistStatus.SAVING
                && loader != null
                && (loader.isRunning() || loader.isPending())) {
            loader.command = Playlist.PlaylistLoader.LoaderCommand.CANCEL;
        }
        if (expander != null
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Cancel is handled here on the main thread because IntentService queues intents and
            // runs them one at a time; in onHandleIntent a cancel would only be seen after the
            // running load, expand or save had finished.
            if (ACTION_CANCEL.equals(action)) {
                // This flag and the loader and expander fields are volatile because they are
                // written here on the main thread and read on the worker thread inside
                // onHandleIntent.
                cancelled = true;
                if (loader != null) {
                    loader.command = Playlist.PlaylistLoader.LoaderCommand.CANCEL;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // A cancel that arrives during loading discards the result, even when a
                    // playlist was loaded.
                    if (cancelled ||
                            (loader != null && loader.isCancelled())
                                    || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced before the broadcast is sent,
                                // so receivers calling getCurrentPlaylist see the new one.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why nothing was loaded, for example
                            // STALE, NOT_FOUND or ERROR_LOADING, as set by loadPlaylist.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist current = getCurrentPlaylist();
                if (current != null) {
                    String playlistID = current.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename clears the flag here; a null filename with the flag
                    // set reaches savePlaylist, which then reports ERROR_SAVING.
                    boolean saveFlag = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                    } else if (current != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(current.id, current.title);
                            if (expander != null) {
                                // A missing res ID extra defaults to 0, and
                                // Resources.getStringArray throws Resources.NotFoundException for
                                // that ID.
                                String[] expandFiles = res.getStringArray(filesResId);
                                String[] expandTitles = res.getStringArray(titlesResId);
                                String[] expandDescs = res.getStringArray(descriptionsResId);
                                String[] expandTypes = res.getStringArray(trackTypesResId);
                                // The expander starts from the current playlist's arrays, so the
                                // added tracks come after the existing ones.
                                expander.files = current.files;
                                expander.descriptions = current.descriptions;
                                expander.titles = current.titles;
                                expander.trackTypes = current.trackTypes;
                                playlist = expander.expand(expandFiles, expandTitles, expandDescs, expandTypes).toPlaylist();
                            }
                        }
                    }
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // As with loading, the current playlist is replaced before receivers
                            // are told.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            sendBroadcast(broadcastIntent);
                        }
                        if (saveFlag) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (!cancelled) {
                        // A cancel seen before expanding was already reported above.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    // There is no current playlist to expand, so the error broadcast carries no
                    // ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before the save starts so that onDestroy will not cancel it.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    /**
     * Returns null when the file is missing, stale, failed or cancelled; the status records which
     * of these happened. The loader is stored in a field so that a cancel or onDestroy can reach
     * it while it runs.
     */
    private Playlist loadPlaylist(String filename, long maximumAgeMillis) {
        Playlist res = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured against the moment the
                // load started, not when it ended.
                long timestamp = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = timestamp - loader.timestamp;
                    // A maximum age of zero or less turns off the staleness check. A negative age,
                    // meaning the saved time is later than now, counts as stale. With the default
                    // of 86400000 ms, a playlist saved 25 hours ago gives an age of 90000000 ms,
                    // so it is STALE and null is returned.
                    if (maximumAgeMillis > 0 && (age < 0 || age > maximumAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        res = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return res;
    }

    /**
     * Sends BROADCAST_PLAYLIST_SAVED only after a successful write. A null playlist, a null or
     * empty filename, or an IOException all lead to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                    // Returning here skips the error reporting below, which every failed path
                    // falls through to.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The status is kept both in the volatile field, which is read for broadcasts, and in shared
     * preferences, which the static status helpers read. commit writes synchronously, so the new
     * value can be read as soon as this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PREFS_KEY_STATUS, newStatus.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Sends the status held at call time, so callers set the status before calling this.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        sendBroadcast(broadcastIntent);
    }
}
