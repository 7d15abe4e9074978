/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. A CANCEL intent is caught in onStartCommand on the main
 * thread, where it flags the service and cancels the active loader or expander before the queue
 * reaches it. Each status change goes through setStatus, which keeps it in a field and also writes
 * it to private SharedPreferences, so the static getStatus helpers can read it from any context.
 * The playlist lives in a static field that SAVE and EXPAND read, and that a successful load or
 * expansion replaces before its broadcast goes out.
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

public class Audio239571_PlaylistManager extends IntentService {
	
	/**
	 * Static, so the playlist outlives this service instance and is shared through
	 * getCurrentPlaylist and setCurrentPlaylist; volatile because the worker thread writes it
	 * while other threads may read it.
	 */
	private static volatile Playlist currentPlaylist;
	
	/**
	 * In-memory copy of the status, whose name goes into the error and not-loaded broadcasts;
	 * other components read the copy persisted by setStatus instead.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Assigned on the worker thread but cancelled from onStartCommand and onDestroy on the main
	 * thread, hence volatile; during a save this field holds the saving loader.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only in onStartCommand and never reset within this instance.
	 */
	private volatile boolean cancelled;
	
	public Audio239571_PlaylistManager() {
		super("Audio239571_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
    	if (null != intent) {
    		final String action = intent.getAction();
    		// LOAD reads the file named by FILENAME and refuses contents older than
    		// MAX_AGE_MILLISECS, which defaults to one day.
    		if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.action.LOAD".equals(action)) {
    			setStatus(PlaylistStatus.LOADING);
    			final String filename = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME");
    			final long maxAgeMs = intent.getLongExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", 
    					DateUtils.DAY_IN_MILLIS);
    			Playlist tmpPlaylist = null;
    			// A null or empty filename skips loading and reports ERROR_LOADING through the
    			// error broadcast.
    			if ((null != filename) && (!"".equals(filename))) {
    				tmpPlaylist = loadPlaylist(filename, maxAgeMs);
			    	// Cancellation outranks the result: any of the three cancel signals reports
			    	// CANCELLED_LOADING even if a playlist came back.
			    	if ((cancelled) || ((null != loader) && (loader.isCancelled())) 
			    			|| ((null != expander) && (expander.isCancelled()))) {
			    		setStatus(PlaylistStatus.CANCELLED_LOADING);
			    		broadcastError(filename, null);
			    	} else if (null == tmpPlaylist) {
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.STATUS", status.name());
						notLoadedIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notLoadedIntent);
			    	} else {
			    		if (null != tmpPlaylist) {
				    		Intent loadedIntent = new Intent();
				    		loadedIntent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.broadcast.PLAYLIST_LOADED");
				    		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    		// The shared playlist is swapped in before sending, so a receiver
				    		// calling getCurrentPlaylist sees the new one; status is already FRESH
				    		// from loadPlaylist.
				    		Audio239571_PlaylistManager.setCurrentPlaylist(tmpPlaylist);
				    		loadedIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", filename);
				    		sendBroadcast(loadedIntent);
			    		}
			    	}
				} else {
		    		setStatus(PlaylistStatus.ERROR_LOADING);
		    		broadcastError(filename, null);
				}
    		} else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.action.EXPAND".equals(action)) {
    			setStatus(PlaylistStatus.EXPANDING);
    			Playlist tmpPlaylist = null;
    			Playlist playlistToExpand = getCurrentPlaylist();
    			// Kept so error broadcasts name the playlist that was being expanded.
    			String originalPlaylistId = null;
    			if (null != playlistToExpand) {
    				originalPlaylistId = playlistToExpand.id;
    				final int filesResId = 
    						intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILES_RES_ID", 0);
    				final int titlesResId = 
    						intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TITLES_RES_ID", 0);
    				final int descriptionsResId = 
    						intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
    				final int trackTypesResId = 
    						intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

    				final String filename = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME");         		
    				// An empty filename turns saving off whatever SAVE_AFTER_EXPANDING says, and a
    				// missing extra also means no save.
    				final boolean saveExpanded = ("".equals(filename)) ? false : intent.
    						getBooleanExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

    				// A cancel received before expansion starts skips it; the result checks
    				// below then report nothing more.
    				if (cancelled) {
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		broadcastError(null, playlistToExpand.id);
    				} else if (null != playlistToExpand) {
    					final Resources res = getResources();
    					if (null != res) {
    						// The expander starts from the original id and title, and the creator,
    						// description, category and image are copied onto it before expand
    						// runs.
    						expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
    						if (null != expander) {
    							final String[] audioUriStrings = res.getStringArray(filesResId);
    							final String[] titles = res.getStringArray(titlesResId);
    							final String[] descriptions = res.getStringArray(descriptionsResId);
    							final String[] trackTypeStrings = res.getStringArray(trackTypesResId);
    							expander.creator = playlistToExpand.creator;
    							expander.description = playlistToExpand.description;
    							expander.category = playlistToExpand.category;
    							expander.imageUri = playlistToExpand.imageUri;
    							tmpPlaylist = expander.expand(audioUriStrings, titles, descriptions, trackTypeStrings)
    									.toPlaylist();
    						}
						}
					}
    				
			    	// Checked first because it catches a cancel that arrived during expand, after
			    	// the cancelled check above had already passed.
			    	if ((null != expander) && (expander.isCancelled())) {
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		broadcastError(null, originalPlaylistId);
			    	} else if (cancelled) {
			    		// already reported as CANCELLED_EXPANDING above
			    	} else if (null == tmpPlaylist) {
			    		setStatus(PlaylistStatus.ERROR_EXPANDING);
			    		broadcastError(null, originalPlaylistId);
			    	} else {
			    		setStatus(PlaylistStatus.EXPANDED);
			    		if (null != tmpPlaylist) {
				    		Intent expandedIntent = new Intent();
				    		expandedIntent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				    		expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    		// As with loading, the shared playlist is replaced before the
				    		// broadcast, which carries the new playlist's id.
				    		Audio239571_PlaylistManager.setCurrentPlaylist(tmpPlaylist);
				    		expandedIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.PLAYLIST_ID", tmpPlaylist.id);
				    		sendBroadcast(expandedIntent);
			    		}
				    	// Saving runs after the expanded broadcast, so receivers get
				    	// PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
				    	if (saveExpanded) {
				    		savePlaylist(tmpPlaylist, filename);
				    	}
			    	}
				} else {
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, originalPlaylistId);
				}
    		} else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.action.SAVE".equals(action)) {
    			// savePlaylist sets SAVING again and reports ERROR_SAVING itself when the playlist
    			// or filename is missing.
    			setStatus(PlaylistStatus.SAVING);
    			final Playlist currentPlaylist = getCurrentPlaylist();
    			final String filename = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME");
    			savePlaylist(currentPlaylist, filename);
    		} else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.action.CANCEL".equals(action)) {
    			// Nothing to do here
    		}
    	}
    }

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as soon as the intent arrives, ahead of queued work, so a long
		// load or expansion can be interrupted; the CANCEL intent is still passed on and later
		// ignored by onHandleIntent.
		if ((null != intent) && ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.action.CANCEL"
				.equals(intent.getAction()))) {
			cancelled = true;
			if (null != loader) {
				loader.command = Playlist.PlaylistLoader.LoaderCommand.CANCEL;
			}
			if (null != expander) {
				expander.cancel();
			}
			// Called without a start id, so it asks the whole service to stop, which leads to
			// onDestroy.
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// The loader is left alone while status is SAVING because the field then holds the save in
		// progress; otherwise a running or pending load is cancelled.
		if ((status != PlaylistStatus.SAVING) && (null != loader) && ((loader.isRunning()) || (loader.isPending()))) {
			loader.command = Playlist.PlaylistLoader.LoaderCommand.CANCEL;
		}
		if ((null != expander) && ((expander.isRunning()) || (expander.isPending()))) {
			expander.cancel();
		}
		super.onDestroy();
	}
    
    /**
     * These helpers read the persisted status, so they work from any component without a reference
     * to the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus s = getStatus(contextWrapper);
		return ((s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus s = getStatus(contextWrapper);
		return ((s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING));
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
    
    /**
     * Returns a playlist only when the file loads and is fresh; other outcomes return null with
     * the reason in status, and a cancelled load sets no status, leaving onHandleIntent to report
     * it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMs) {
    	Playlist playlist = null;
    	loader = new Playlist.PlaylistLoader();
		if (null != loader) {
			try {
				// Taken before loading, so age is measured from the start of the request.
				final long currentTime = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long loadedAt = loader.timestamp;
					final long elapsedSinceLoaded = currentTime - loadedAt;
					// A negative age, meaning the timestamp lies in the future, also counts as stale;
					// maxAgeMs <= 0 disables the age check. Example: saved 25 h ago with the
					// default 24 h gives STALE.
					if ((maxAgeMs > 0) && ((elapsedSinceLoaded < 0) || (elapsedSinceLoaded > maxAgeMs))) {
						// Too old, mark as stale
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch(FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
    }
    
	/**
	 * Saves through a new loader wrapping the playlist and returns early after broadcasting
	 * PLAYLIST_SAVED; a null playlist, a null or empty filename or an IOException all fall through
	 * to ERROR_SAVING.
	 */
	private void savePlaylist(Playlist currentPlaylist, String filename) {
	    if (!((null == currentPlaylist) || (null == filename) || ("".equals(filename)))) {
	    	setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(currentPlaylist);
			if (null != loader) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent savedIntent = new Intent();
					savedIntent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.broadcast.PLAYLIST_SAVED");
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(savedIntent);
					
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
	 * All failures and cancels share this one action; the STATUS extra tells them apart, and
	 * FILENAME or PLAYLIST_ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.STATUS", status.name());
		if (null != filename) {
			errorIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", filename);
		}
		if (null != playlistId) {
			errorIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorIntent);
	}

	/**
	 * commit writes synchronously, so the stored status is updated before any broadcast that
	 * follows is sent.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
    	SharedPreferences preferences = getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager",
    			Context.MODE_PRIVATE);
		if (null != preferences) {
			SharedPreferences.Editor editor = preferences.edit();
			if (null != editor) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when the key has never been written.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences preferences = contextWrapper.getSharedPreferences(
    			"com.cynoza.dangdut.remix.asyik.terbaru.Audio239571.PlaylistManager", Context.MODE_PRIVATE);
		if (null != preferences) {
			String s = PlaylistStatus.UNKNOWN.name();
			boolean containsStatus = preferences.contains("STATUS");
			if (containsStatus) {
				s = preferences.getString("STATUS", s);
				status = PlaylistStatus.valueOf(s);
			} 
		}
		
		return status;
	}
    
}
