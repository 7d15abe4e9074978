/*
 * Loads, expands and saves a single playlist on an IntentService worker thread, driven by LOAD,
 * EXPAND, SAVE and CANCEL action intents. The latest loaded or expanded playlist is kept in a
 * static field, which SAVE writes out and other code reads through getCachedPlaylist. Each step
 * writes a PlaylistStatus both to the status field and to SharedPreferences, so the static checks
 * can read it without a service instance. Results go out as broadcasts carrying a filename,
 * playlist id or status. CANCEL is caught in onStartCommand on the main thread, where it sets
 * flags that the worker checks around each load and expansion.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio239566_PlaylistManager extends IntentService {

   /**
    * Static, so it outlives each service instance between intents. Volatile, because the worker
    * thread writes it and callers of the static accessors may run on other threads.
    */
   private static volatile Playlist cachedPlaylist = null;
   /**
    * Mirrors the last status written to preferences. The error and not-loaded broadcasts copy its
    * name into their STATUS extra.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Volatile because onStartCommand and onDestroy read it on the main thread to send a cancel
    * while the worker thread is using it. The expander field below is volatile for the same
    * reason.
    */
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;
   /**
    * Set only by onStartCommand. The worker checks it after a load and before and after an
    * expansion.
    */
   private volatile boolean cancelled;

   static Playlist getCachedPlaylist() {
      return Audio239566_PlaylistManager.cachedPlaylist;
   }

   /**
    * Returns null when the playlist is stale, missing, fails to load, or the loader is cancelled
    * or in error. A loader error sets ERROR_LOADING; in the cancelled case the status is not
    * changed here.
    */
   private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds) {
      // The loader is stored in the field before load runs, so a CANCEL that arrives mid-load can
      // reach it.
      Playlist playlist = null;
      this.loader = new Playlist.PlaylistLoader();
      if (this.loader != null) {
         try {
            long currentTime = System.currentTimeMillis();
            // A FileNotFoundException maps to NOT_FOUND and any other IOException maps to
            // ERROR_LOADING. Both leave playlist null.
            this.loader.load(this, filename);
            if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
               // Do we care if our playlist is too old to be used?
               if (maxAgeMilliSeconds > 0) {
                  // The timestamp is taken before load(), so a clock moved backwards gives a
                  // negative age, which counts as stale.
                  long age = currentTime - this.loader.timestamp;
                  // If playlist age is invalid or too great, return without playlist
                  if (age < 0 || age > maxAgeMilliSeconds) {
                     // Example: with the default maximum of one day, 86,400,000 ms, an age of
                     // 90,000,000 ms is stale and no playlist is built.
                     setStatus(PlaylistStatus.STALE);
                     return null;
                  }
               }
               // A maxAgeMilliSeconds of 0 or less skips the age check entirely. The playlist is
               // built only after the loader reports neither cancel nor failure.
               playlist = this.loader.createPlaylist(this);
               setStatus(PlaylistStatus.FRESH);
            } else if (this.loader.hasFailed()) {
               setStatus(PlaylistStatus.ERROR_LOADING);
            }
         } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      return playlist;
   }

   /**
    * Reads the same preferences file that setStatus writes. It returns UNKNOWN when no status has
    * been stored; otherwise it parses the stored text with valueOf, and setStatus only ever stores
    * enum names.
    */
   static PlaylistStatus readStatus(ContextWrapper context) {
      PlaylistStatus result = PlaylistStatus.UNKNOWN;
      SharedPreferences sprefs = context.getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager",
                                                              Context.MODE_PRIVATE);
      if (sprefs != null && sprefs.contains("STATUS")) {
         result = PlaylistStatus.valueOf(sprefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
      return result;
   }

   /**
    * Lets other code replace the cached playlist, for example before sending SAVE, which saves
    * whatever is cached.
    */
   static void setCachedPlaylist(Playlist playlist) {
      Audio239566_PlaylistManager.cachedPlaylist = playlist;
   }

   /**
    * A null playlist, a null or empty filename, or an IOException all fall through to ERROR_SAVING
    * and an ERROR broadcast. Success sets SAVED, broadcasts PLAYLIST_SAVED with the filename, and
    * returns early so the error path is skipped.
    */
   private void savePlaylist(Playlist playlist, String filename) {
      if (playlist != null && filename != null && !"".equals(filename)) {
         setStatus(PlaylistStatus.SAVING);
         this.loader = new Playlist.PlaylistLoader(playlist);
         if (this.loader != null) {
            try {
               this.loader.save(this, filename);
               setStatus(PlaylistStatus.SAVED);
               Intent playlistSavedIntent = new Intent();
               playlistSavedIntent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.broadcast.PLAYLIST_SAVED");
               playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	       playlistSavedIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME",
                                               filename);
               sendBroadcast(playlistSavedIntent);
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
    * Writes through commit, which is synchronous, so a static status check made right after sees
    * the new value. Every broadcast here is sent after the status is set.
    */
   private void setStatus(PlaylistStatus newStatus) {
      this.status = newStatus;
      SharedPreferences sprefs = getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager",
                                                      Context.MODE_PRIVATE);
      if (sprefs != null) {
         SharedPreferences.Editor editor = sprefs.edit();
         if (editor != null) {
            editor.putString("STATUS", newStatus.name());
            editor.commit();
         }
      }
   }
   /**
    * The STATUS extra holds the current status name, so callers set the status first. Filename and
    * playlist id are added only when they are non-null.
    */
   private void broadcastError(String filename, String playlistId) {
      Intent intent = new Intent();
      intent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.STATUS", this.status.name());
      if (filename != null) {
         intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME",
                         filename);
      }
      if (playlistId != null) {
         intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.PLAYLIST_ID",
                         playlistId);
      }
      sendBroadcast(intent);
   }

   /**
    * This check and the two below read the persisted status, not the instance field. They
    * therefore work from any ContextWrapper, whether or not the service is running.
    */
   static boolean isExpanding(ContextWrapper context) {
      return Audio239566_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING;
   }

   static boolean isLoadingOrExpanding(ContextWrapper context) {
      PlaylistStatus status = Audio239566_PlaylistManager.readStatus(context);
      return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
   }

   static boolean isSavingOrExpanding(ContextWrapper context) {
      PlaylistStatus status = Audio239566_PlaylistManager.readStatus(context);
      return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
   }

   public Audio239566_PlaylistManager() {
      // Name the intent worker thread
      super("Audio239566_PlaylistManager");
   }

   @Override
   public void onCreate() {
      super.onCreate();
   }

   @Override
   public void onDestroy() {
      // The loader is not cancelled while the status is SAVING, so a save in progress is not told
      // to stop. Running or pending loads and expansions get the cancel command.
      if (this.status != PlaylistStatus.SAVING && this.loader != null
          && (this.loader.isRunning() || this.loader.isPending())) {
         // Ensure that the threads are shut down
         this.loader.command = Playlist.PlaylistLoader.LoaderCommand.CANCEL;
      }
      if (this.expander != null
          && (this.expander.isRunning() || this.expander.isPending())) {
         this.expander.cancel();
      }
      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      // IntentService runs this on its worker thread, one queued intent at a time. A null intent
      // does nothing.
      if (intent != null) {
         final String action = intent.getAction();
         String filename;
         if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is persisted before the filename is checked, so isLoadingOrExpanding reports
            // true for the whole load.
            setStatus(PlaylistStatus.LOADING);
            filename = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME");
            // Defaults to one day
            long maxAgeMilliSeconds = intent.getLongExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                                          DateUtils.DAY_IN_MILLIS);
            // A null or empty filename skips loading and reports ERROR_LOADING through the ERROR
            // broadcast.
            if (filename != null && !"".equals(filename)) {
               Playlist playlist = this.loadPlaylist(filename, maxAgeMilliSeconds);
               // Cancellation is checked before the result. A load cancelled through the flag, the
               // loader or the expander reports CANCELLED_LOADING even if a playlist came back,
               // and loadPlaylist leaves the status alone in the loader-cancel case.
               if (this.cancelled || (this.loader != null && this.loader.isCancelled())
                   || (this.expander != null && this.expander.isCancelled())) {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               } else if (playlist != null) {
                  // Loaded
                  if (playlist != null) {
                     Intent playlistLoadedIntent = new Intent();
                     playlistLoadedIntent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.broadcast.PLAYLIST_LOADED");
                     playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // The cache is set before the broadcast, so receivers that call
                     // getCachedPlaylist see the new playlist.
                     Audio239566_PlaylistManager.cachedPlaylist = playlist;
		     playlistLoadedIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME",
                                                   filename);
                     sendBroadcast(playlistLoadedIntent);
                  }
               } else {
                  // Load error
                  Intent playlistNotLoadedIntent = new Intent();
                  // Carries the status loadPlaylist left behind, such as STALE, NOT_FOUND or
                  // ERROR_LOADING, so receivers can tell the failures apart.
                  playlistNotLoadedIntent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                  playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		  playlistNotLoadedIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.STATUS",
                                                   this.status.name());
                  playlistNotLoadedIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME",
                                                   filename);
                  sendBroadcast(playlistNotLoadedIntent);
               }
            } else {
               // Load error
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
         } else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.action.EXPAND".equals(action)) {
            // EXPAND works only on the cached playlist. If nothing is cached, it reports
            // ERROR_EXPANDING with neither filename nor id.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = Audio239566_PlaylistManager.cachedPlaylist;
            if (playlist != null) {
               // The id is captured before the local playlist is replaced or nulled, so error
               // broadcasts can still name it.
               String playlistId = playlist.id;
               int filesResId = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILES_RES_ID", 0);
               int titlesResId = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TITLES_RES_ID", 0);
               int descriptionsResId = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               int trackTypesResId = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               filename = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME");
               // Saving needs SAVE_AFTER_EXPANDING set to true and a filename that is not empty. A
               // missing filename passes this test, and savePlaylist then reports ERROR_SAVING.
               boolean saveAfterExpanding = !"".equals(filename)
                                            && intent.getBooleanExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                                                      false);
               // A CANCEL received before this point skips the expansion. Nulling the playlist
               // keeps the success branch below from running.
               if (this.cancelled) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlist.id);
                  playlist = null;
               } else if (playlist != null) {
                  Resources res = getResources();
                  if (res != null) {
                      // The expander is stored in the field so that CANCEL can reach it.
                      // Description, category, creator and version are copied from the loaded
                      // playlist so that the expanded one keeps them.
                      this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                     if (this.expander != null) {
                        String[] fileSrcs = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] types = res.getStringArray(trackTypesResId);
			this.expander.description = playlist.description;
                        this.expander.category = playlist.category;
                        this.expander.creator = playlist.creator;
                        this.expander.version = playlist.version;
                        // Expands using the four string arrays looked up from the resource ids in
                        // the intent. The result replaces the local playlist.
                        playlist = this.expander.expand(fileSrcs, titles, descriptions, types).toPlaylist();
                     } else {
                        playlist = null;
                     }
                  } else {
                     playlist = null;
                  }
               }
               // An expander cancelled during expand reports CANCELLED_EXPANDING with the id
               // captured before expansion.
               if (this.expander != null && this.expander.isCancelled()) {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlistId);
               } else if (playlist != null) {
                  // Expanded
                  setStatus(PlaylistStatus.EXPANDED);
                  if (playlist != null) {
                     Intent playlistExpandedIntent = new Intent();
                     playlistExpandedIntent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                     playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // The cache is replaced before the broadcast, so receivers read the expanded
                     // playlist.
                     Audio239566_PlaylistManager.cachedPlaylist = playlist;
                     playlistExpandedIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.PLAYLIST_ID",
                                                    playlist.id);
                     sendBroadcast(playlistExpandedIntent);
                  }
                  // The save runs on the same worker thread after PLAYLIST_EXPANDED is sent. The
                  // status moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                  if (saveAfterExpanding) {
                     this.savePlaylist(playlist, filename);
                  }
               } else if (!this.cancelled) {
                  // Expansion Error; a cancel was already reported above
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, playlistId);
               }
            } else {
               // Expansion Error
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         } else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.action.SAVE".equals(action)) {
            // Saves whatever is cached. A null cache or a null or empty filename ends in
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            filename = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME");
            this.savePlaylist(Audio239566_PlaylistManager.cachedPlaylist, filename);
         } else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.action.CANCEL".equals(action)) {
            // Cancellation is handled in onStartCommand
         }
      }
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (intent != null) {
         // This runs on the main thread before the intent is queued. A CANCEL therefore takes
         // effect while the worker thread is still busy with an earlier intent.
         if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239566.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
               // Notify, but do not wait for the loader
               this.loader.command = Playlist.PlaylistLoader.LoaderCommand.CANCEL;
            }
            if (this.expander != null) {
               this.expander.cancel();
            }
            // Request a graceful shutdown
            stopSelf();
         }
      }
      // The superclass queues every intent, CANCEL included, for onHandleIntent. The CANCEL branch
      // there does nothing further.
      return super.onStartCommand(intent, flags, startId);
   }
}
