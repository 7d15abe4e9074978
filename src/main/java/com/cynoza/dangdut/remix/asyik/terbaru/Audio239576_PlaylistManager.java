/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. A load reads a file through Playlist.PlaylistLoader and
 * keeps it only if it is young enough. An expand builds a fuller playlist from four string-array
 * resources through Playlist.PlaylistExpander and can save it afterwards, while a save writes the
 * current playlist to a file. Successful loads and expands replace the static currentPlaylist, and
 * each step records a PlaylistStatus both in a field and in shared preferences so the static query
 * helpers work from any context. A cancel intent is acted on in onStartCommand on the main thread,
 * so it reaches the running loader or expander while the worker is still busy.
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

/**
 * PlaylistManager is a service class that loads, expands and saves the current playlist.
 */
public class Audio239576_PlaylistManager extends IntentService {

  /**
   * Preferences file and key holding the last PlaylistStatus name, written by updateStatus and
   * read by readStatus.
   */
  static final String SHARED_PREFERENCES_NAME = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager";
  static final String KEY_STATUS = "STATUS";

  static final String LOAD_INTENT_ACTION = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.action.LOAD";
  static final String EXPAND_INTENT_ACTION = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.action.EXPAND";
  static final String SAVE_INTENT_ACTION = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.action.SAVE";
  static final String CANCEL_INTENT_ACTION = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.action.CANCEL";

  static final String PLAYLIST_LOADED_INTENT_ACTION = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.broadcast.PLAYLIST_LOADED";
  static final String PLAYLIST_NOT_LOADED_INTENT_ACTION = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  static final String PLAYLIST_EXPANDED_INTENT_ACTION = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  static final String PLAYLIST_SAVED_INTENT_ACTION = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.broadcast.PLAYLIST_SAVED";
  static final String ERROR_INTENT_ACTION = "com.cynoza.dangdut.remix.asyik.terbaru.Audio239576.PlaylistManager.broadcast.ERROR";

  static final String PLAYLIST_FILENAME_EXTRA = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME";
  static final String PLAYLIST_MAX_AGE_EXTRA = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS";
  static final String STATUS_EXTRA = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.STATUS";
  static final String PLAYLIST_ID_EXTRA = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.PLAYLIST_ID";
  static final String FILES_RES_ID_EXTRA = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILES_RES_ID";
  static final String TITLES_RES_ID_EXTRA = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TITLES_RES_ID";
  static final String DESCRIPTIONS_RES_ID_EXTRA = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  static final String TRACK_TYPES_RES_ID_EXTRA = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  static final String SAVE_PLAYLIST_AFTER_EXPANDING_EXTRA = "com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Static so every component sees the same playlist, whichever service instance produced it;
   * replaced only after a successful load or expand, or through setCurrentPlaylist.
   */
  private static volatile Playlist currentPlaylist = null;
  /**
   * Mirrors the value last written to preferences; broadcastError and the not-loaded broadcast
   * send its name, so it must be updated before they are called.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader playlistLoader = null;
  private volatile Playlist.PlaylistExpander playlistExpander = null;
  /**
   * Set only from onStartCommand, and never cleared in the shown code.
   */
  private volatile boolean cancelled = false;

  static Playlist getCurrentPlaylist() { return currentPlaylist; }

  /**
   * Returns the loaded playlist, or null after setting STALE, NOT_FOUND or ERROR_LOADING; when the
   * loader reports a cancel without failing, no status is set here and the caller reports the
   * cancel.
   */
  private Playlist loadPlaylist(String filename, long maxAge) {
    Playlist result = null;

    playlistLoader = new Playlist.PlaylistLoader();
    if (playlistLoader != null) {
      try {
        // Taken before reading the file, so the age is measured from when the request started, not
        // from when reading finished.
        long currentTime = System.currentTimeMillis();

//        Read the playlist file
        playlistLoader.load(this, filename);

        if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
          // For example, with the one-day default of 86,400,000 ms and a file timestamp two hours
          // old, the age is 7,200,000 ms and the playlist is FRESH.
          long playlistAge = currentTime - playlistLoader.timestamp;
          // A maxAge of zero or less accepts any age; a negative age, meaning a timestamp after
          // the start time, is treated as STALE when a limit applies.
          if (maxAge <= 0 || (playlistAge >= 0 && playlistAge <= maxAge)) {
            result = playlistLoader.createPlaylist(this);
            updateStatus(PlaylistStatus.FRESH);
          } else {
            updateStatus(PlaylistStatus.STALE);
          }
        } else if (playlistLoader.hasFailed()) {
          updateStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException fnfe) {
        updateStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        updateStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return result;
  }
  /**
   * Reads the status from preferences rather than the service field, so callers need only a
   * context, not a running service; returns UNKNOWN when nothing was stored yet.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;

    SharedPreferences sharedPref = contextWrapper.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
    if (sharedPref != null) {
      if (sharedPref.contains(KEY_STATUS)) {
        // The stored string is parsed with Enum.valueOf, so it must be the exact name of a
        // PlaylistStatus constant or an IllegalArgumentException is thrown.
        result = PlaylistStatus.valueOf(sharedPref.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
      }
    }

    return result;
  }

  static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

  /**
   * Writes the playlist and broadcasts PLAYLIST_SAVED on success; a null playlist, a null or empty
   * filename, or an IOException all leave result false and lead to ERROR_SAVING plus an error
   * broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    boolean result = false;

    if (playlist != null && filename != null && !"".equals(filename)) {
      updateStatus(PlaylistStatus.SAVING);
      playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (playlistLoader != null) {
        try {
          playlistLoader.save(this, filename);
          updateStatus(PlaylistStatus.SAVED);

          result = true;

//          Broadcast playlist saved intent
          Intent intent = new Intent();
          intent.setAction(PLAYLIST_SAVED_INTENT_ACTION);
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
          sendBroadcast(intent);
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else {
        return;
      }
    }

    // The filename may be null here, in which case broadcastError leaves it out of the intent.
    if(!result) {
      updateStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }
  /**
   * Uses commit rather than apply so the new status is on disk before the next step or broadcast,
   * letting readStatus callers see it at once.
   */
  private void updateStatus(PlaylistStatus status) {

//    Update the affected field
    this.status = status;

//    Update the status in preferences storage
    SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
    if (sharedPref != null) {
      SharedPreferences.Editor editor = sharedPref.edit();
      if (editor != null) {
        editor.putString(KEY_STATUS, status.name());
        editor.commit();
      }
    }
  }
  /**
   * Always sends the current status name; the filename and id are added only when non-null, so
   * receivers must check for their presence.
   */
  private void broadcastError(String playlistFilenme, String playlistId) {
//    Broadcast the Error intent
    Intent intent = new Intent();
    intent.setAction(ERROR_INTENT_ACTION);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(STATUS_EXTRA, status.name());
    if(playlistFilenme != null) intent.putExtra(PLAYLIST_FILENAME_EXTRA, playlistFilenme);
    if(playlistId != null) intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
    sendBroadcast(intent);
  }

  /**
   * These checks rely on the stored status, which stays at the last value written even after the
   * service stops.
   */
  static boolean isExpanding(ContextWrapper contextWrapper) {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  public Audio239576_PlaylistManager() { super("Audio239576_PlaylistManager"); }

  @Override
  public void onCreate() {
    super.onCreate();
  }
  @Override
  public void onDestroy() {
//    Cancel the loader unless it is saving
    if(status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
      playlistLoader.command = Playlist.PlaylistLoader.LoaderCommand.CANCEL;
    }

//    Cancel the EXPANDING command
    if(playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) playlistExpander.cancel();

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (LOAD_INTENT_ACTION.equals(action)) {
        // The status is stored first, so isLoadingOrExpanding turns true before the file is read.
        updateStatus(PlaylistStatus.LOADING);

        String filename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
        // Defaults to one day when the caller gives no max age.
        final long maxAge = intent.getLongExtra(PLAYLIST_MAX_AGE_EXTRA, DateUtils.DAY_IN_MILLIS);

        if(filename != null && !"".equals(filename)) {
//          Load the playlist
          Playlist playlist = loadPlaylist(filename, maxAge);

//          Cancel if the action has been cancelled
          if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
            // A cancel wins even when a playlist was loaded, so that playlist is dropped and
            // currentPlaylist is left unchanged.
            updateStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist == null) {
//            Load unsuccessful
            Intent statusIntent = new Intent();
            statusIntent.setAction(PLAYLIST_NOT_LOADED_INTENT_ACTION);
            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Carries the status set in loadPlaylist, STALE, NOT_FOUND or ERROR_LOADING, so
            // receivers can tell why nothing was loaded.
            statusIntent.putExtra(STATUS_EXTRA, status.name());
            statusIntent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
            sendBroadcast(statusIntent);
          } else if (playlist != null) {

//          Broadcast playlist loaded intent
            Intent statusIntent = new Intent();
            statusIntent.setAction(PLAYLIST_LOADED_INTENT_ACTION);
            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before the broadcast goes out, so a receiver that calls getCurrentPlaylist gets
            // the new playlist.
            currentPlaylist = playlist;
            statusIntent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
            sendBroadcast(statusIntent);
          }
        } else {
          updateStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if (EXPAND_INTENT_ACTION.equals(action)) {
        updateStatus(PlaylistStatus.EXPANDING);

        Playlist playlist = null;

//        Access the playlist resources
        Playlist currentList = currentPlaylist;
        if (currentList != null) {
          // Captured before any change to currentPlaylist, so failure broadcasts name the playlist
          // that was being expanded.
          String failureReportingId = currentList.id;

          // All four ids must name string-array resources; the default of 0 is not a valid
          // resource id and getStringArray throws Resources.NotFoundException for it.
          int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
          int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
          int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
          int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);

//          Expand the playlist
          String filename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
          // Saving needs the flag set and a filename that is not empty; a null filename still
          // passes this test and then fails inside savePlaylist.
          boolean saveAfterExpanding = !"".equals(filename)
                  && intent.getBooleanExtra(SAVE_PLAYLIST_AFTER_EXPANDING_EXTRA, false);

          if (cancelled) {
//            Operation was canceled while this thread waited in the queue
            updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentList.id);
          } else {
            Resources res = this.getResources();
            if (res != null) {
              playlistExpander = new Playlist.PlaylistExpander(currentList.id, currentList.title);
              if (playlistExpander != null) {
                // The four arrays are handed to expand together, so they are expected to line up
                // entry by entry.
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);

//          Expand the playlist from the resource arrays
                playlistExpander.creator = currentList.creator;
                playlistExpander.info = currentList.info;

                playlistExpander.annotation = currentList.annotation;
                playlistExpander.imageUri = currentList.imageUri;

//          Convert the expanded result to a Playlist object for external use
                playlist = playlistExpander.expand(files, titles, descriptions, trackTypes).toPlaylist();

              }
            }
          }

//          Cancel if the action has been cancelled
          if(playlistExpander != null && playlistExpander.isCancelled()) {
            // A cancel seen by the expander takes precedence over any playlist it produced, which
            // is then discarded.
            updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, failureReportingId);
          }
          else if (playlist != null) {
            updateStatus(PlaylistStatus.EXPANDED);

//            Broadcast playlist expanded intent
            if (playlist != null) {
              Intent statusIntent = new Intent();
              statusIntent.setAction(PLAYLIST_EXPANDED_INTENT_ACTION);
              statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = playlist;
              statusIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
              sendBroadcast(statusIntent);
            }


//          Save the expanded playlist, optionally
            if (saveAfterExpanding) savePlaylist(playlist, filename);
          } else if (!cancelled) {
//          A cancel seen before expanding was already reported above
            updateStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, failureReportingId);
          }
        } else {
          updateStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if(SAVE_INTENT_ACTION.equals(action)) {
        // savePlaylist sets SAVING again when its inputs are valid; with no current playlist it
        // goes straight to ERROR_SAVING and an error broadcast.
        updateStatus(PlaylistStatus.SAVING);
//        Save the playlist
        savePlaylist(currentPlaylist, intent.getStringExtra(PLAYLIST_FILENAME_EXTRA));

      } else if (CANCEL_INTENT_ACTION.equals(action)) {
//        Cancellation is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs on the main thread, unlike onHandleIntent, so a cancel can reach a loader or expander
    // that the worker thread is still running.
    if(intent != null && CANCEL_INTENT_ACTION.equals(intent.getAction())) {
      cancelled = true;
      if(playlistLoader != null) playlistLoader.command = Playlist.PlaylistLoader.LoaderCommand.CANCEL;
      if(playlistExpander != null) playlistExpander.cancel();

      // Stopping the service leads to onDestroy, which cancels any loader or expander still
      // pending.
      stopSelf();
    }

    // The cancel intent is still queued by the superclass and later reaches onHandleIntent, where
    // it does nothing.
    return super.onStartCommand(intent, flags, startId);
  }

}
