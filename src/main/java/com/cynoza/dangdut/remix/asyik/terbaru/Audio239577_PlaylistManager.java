/*
 * Runs as an IntentService that loads a playlist from a file, expands it from string-array
 * resources, and saves it, all on its single worker thread. Each step's outcome goes through
 * setStatus, which stores a PlaylistStatus in SharedPreferences, and is announced by a broadcast.
 * The static lastPlaylist is shared state: LOAD fills it from the file, EXPAND uses it as the
 * template and then replaces it with the result, and SAVE writes it out. So EXPAND and SAVE need
 * an earlier LOAD or setPlaylist call. CANCEL is handled in onStartCommand rather than in the
 * intent queue.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio239577_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance. Volatile because the worker thread writes it
     * while other threads read it through getPlaylist.
     */
    private static volatile Playlist lastPlaylist;
    /**
     * Mirrors the last value passed to setStatus. broadcastError and onDestroy read it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy signal this object from the main thread while
     * the worker thread is using it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared, so every later LOAD or EXPAND handled by this
     * instance is treated as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Returns UNKNOWN when nothing has been stored yet. A stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The file name and the "STATUS" key must stay identical to those in setStatus, or the
        // reader and the writer drift apart.
        SharedPreferences sp = context.getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager", MODE_PRIVATE);
        if( sp != null) {
            if( sp.contains("STATUS")) {
                String statusName = sp.getString(
                        "STATUS",
                        PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static Playlist getPlaylist() {
        return lastPlaylist;
    }

    static void setPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

    public Audio239577_PlaylistManager() {
        super("Audio239577_PlaylistManager");
    }

    /**
     * Returns null on cancel, failure, stale data or a missing file; the outcome is recorded
     * through setStatus except for a cancel reported by the loader itself.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist p = null;
        loader = new Playlist.PlaylistLoader();
        if(loader != null) {
            try {
                // The time is captured before loading, so the age is measured from when the load
                // started rather than from when it finished.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                // A cancel without a failure sets no status here; onHandleIntent detects it
                // afterwards through loader.isCancelled.
                if(loader.isCancelled() || loader.hasFailed()) {
                    if(loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long age = now - loader.timestamp;
                    // A maxAgeMillis of 0 or less turns the age check off, and a negative age
                    // (timestamp in the future) counts as stale. Example: with the default of
                    // 86400000 ms, a file stamped 25 hours earlier has an age of 90000000, which
                    // is over the limit, so the result is STALE and null.
                    if(maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        p = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * On success the method returns early. A null playlist, a null or empty file name, or an
     * IOException all fall through to ERROR_SAVING and an error broadcast. It replaces the loader
     * field, so onDestroy then sees this save's loader.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if(playlist != null && fileName != null && !"".equals(fileName)) {
            // While the status is SAVING, onDestroy leaves the loader running.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if(loader != null) {
                try {
                    loader.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(intent);
                    return;
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * commit() writes synchronously, so readStatus sees the new value as soon as this returns.
     * Call this before broadcastError, which copies the status field into its STATUS extra.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString("STATUS", status.name());
                spe.commit();
            }
        }
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.STATUS", status.name());
        // Each of the two optional extras is added only when it is non-null.
        if(fileName != null) intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", fileName);
        if(playlistId != null) intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its worker thread for one intent at a time, so a LOAD,
        // EXPAND or SAVE runs only after earlier intents have finished.
        if(intent != null) {
            String action = intent.getAction();
            if("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME");
                // If no age limit is given, one day is used.
                long maxAgeMillis = intent.getLongExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if(fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist p = loadPlaylist(fileName, maxAgeMillis);
                    // Any cancel signal, from the flag, the loader or the expander, wins over the
                    // result, so a playlist that did load is discarded.
                    if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if(p != null) {
                        if(p != null) {
                            Intent i = new Intent();
                            i.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // lastPlaylist is set before the broadcast, so receivers can call
                            // getPlaylist as soon as they get it.
                            lastPlaylist = p;
                            i.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(i);
                        }
                    } else {
                        Intent i = new Intent();
                        i.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status left by loadPlaylist (NOT_FOUND, STALE or
                        // ERROR_LOADING), so receivers can tell why nothing loaded.
                        i.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.STATUS", status.name());
                        i.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(i);
                    }
                }
            } else if("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The current lastPlaylist is the template. Without one, the final else reports
                // ERROR_EXPANDING with no id.
                Playlist playlist = getPlaylist();
                boolean saveAfterExpanding = false;
                String fileName = "";
                String templateId = null;
                if(playlist != null) {
                    templateId = playlist.id;
                    int filesResId = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    fileName = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME");
                    // A null file name passes the empty-string test, so saving is still attempted;
                    // savePlaylist then rejects the name and reports ERROR_SAVING.
                    saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING",false));
                    // On an early cancel the playlist is cleared, so the later branches skip it,
                    // and the !cancelled guard below keeps a second error from being sent.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        playlist = null;
                    } else if(playlist != null) {
                        Resources resources = getResources();
                        if(resources != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if(expander != null) {
                                String[] fileNames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The template's metadata is copied onto the expander; expand then
                                // receives the four resource arrays side by side.
                                expander.title = playlist.title;
                                expander.category = playlist.category;
                                expander.description = playlist.description;
                                expander.imageUri = playlist.imageUri;
                                playlist = expander.expand(fileNames, titles, descriptions, trackTypes).toPlaylist();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    // A cancel during expansion is reported with the template's id, because no
                    // expanded playlist exists.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, templateId);
                    } else if(playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if(playlist != null) {
                            Intent i = new Intent();
                            i.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the template before the broadcast and
                            // before any save, so a later SAVE writes the expanded version.
                            lastPlaylist = playlist;
                            i.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            sendBroadcast(i);
                        }
                        // This runs on the same worker thread after the EXPANDED broadcast. The
                        // stored status moves on to SAVING and then to SAVED or ERROR_SAVING.
                        if(saveAfterExpanding) {
                            savePlaylist(playlist, fileName);
                        }
                    } else if(!cancelled) {
                        // A cancel seen before expanding was already reported above.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, templateId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist sets SAVING again itself and handles a null playlist or file name.
                savePlaylist(getPlaylist(), intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME"));
            } else if("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stop the loader unless a save is in progress
        if(status != PlaylistStatus.SAVING) {
            if(loader != null && (loader.isPending() || loader.isRunning()))
                loader.command = Playlist.PlaylistLoader.LoaderCommand.CANCEL;
        }
        // Unlike the loader, the expander is cancelled whatever the status is.
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            if("com.cynoza.dangdut.remix.asyik.terbaru.Audio239577.PlaylistManager.action.CANCEL".equals(action)) {
                // onHandleIntent checks this flag after loading and before and after expanding.
                cancelled = true;
                if(loader != null) {
                    loader.command = Playlist.PlaylistLoader.LoaderCommand.CANCEL;
                }
                if(expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still handed to super and queued, but onHandleIntent does nothing
        // for it.
        return super.onStartCommand(intent, flags, startId);
    }
}
