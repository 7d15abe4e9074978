package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * A Service which saves/loads the media cache as a serialized AudioCacheMap object in order to keep
 * track of downloaded media files.
 */
public class AudioCacheService
		extends Service
		implements CacheController {

	/**
	 * The registered CacheListener
	 */
	private CacheListener listener;

	/**
	 * The current AudioCacheMap object
	 */
	private CacheController cache = new AudioCacheMap();

	/**
	 * A Handler bound to the thread that created the service
	 */
	private final Handler handler = new Handler();

	/**
	 * The AudioCacheLoaderReceiver object that we use to listen for loading broadcasts
	 */
	private AudioCacheLoaderReceiver loaderReceiver;

	/**
	 * The AudioCacheSaverReceiver object that we use to listen for saving broadcasts
	 */
	private AudioCacheSaverReceiver saverReceiver;

	/**
	 * The FileDownloaderReceiver object that we use to listen for downloading broadcasts
	 */
	private FileDownloaderReceiver downloaderReceiver;

	/**
	 * Indicates if the cache is in the process of being loaded
	 */
	private boolean isLoading;

	/**
	 * Indicates if the cache is in the process of being saved
	 */
	private boolean isSaving;

	/**
	 * Indicates the name of the serialized AudioCacheMap object which was most recently loaded
	 */
	private String loadedFileName = "";

	/**
	 * Holds any file name for which a load operation is pending
	 */
	private String pendingFileName = "";

	/**
	 * Holds the name of the serialized AudioCacheMap object which is currently being saved
	 */
	private String savingFileName;

	/**
	 * Holds the name of the serialized AudioCacheMap object which is currently being loaded
	 */
	private String loadingFileName;

	/**
	 * Starts the AudioCacheSaver service to save the AudioCacheMap object in its current
	 * state
	 *
	 * @param fileName The filename to which we want to save the state
	 */
	private void startSave(String fileName) {
		// Saving again under the name already being saved is skipped, so a repeated request cannot
		// start a second save of that file while the first is still running. The cast needs the
		// cache to be an AudioCacheMap; any other CacheController in this field would fail here.
		if (null != fileName && fileName.length() > 0 && null != cache && !fileName.equals(savingFileName)) {
			Intent intent = new Intent(this, AudioCacheSaver.class);
			intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUDIO_CACHE", (AudioCacheMap) cache);
			intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILENAME", fileName);
			// The busy state is recorded before the save starts, so the SAVED, CANCELLED or ERROR
			// broadcast for this name matches savingFileName when it comes back.
			isSaving = true;
			savingFileName = fileName;
			startService(intent);
		}
	}

	/**
	 * Delegate the retrieval of the CacheItem for the given URI to the AudioCacheMap object, if any
	 *
	 * @param fromUri The URI for which we want the CacheItem
	 * @return The CacheItem for the provided URI, or an empty one if there is no cache
	 */
	@Override
	public final CacheItem getItem(String fromUri) {
		return null != cache ? cache.getItem(fromUri) : CacheItem.empty();
	}

	/**
	 * Get the directory in which cached files are stored
	 *
	 * @return The path to the cache directory, or an empty String if there is no cache
	 */
	@Override
	public final String getCacheDirPath() {
		return null != cache ? cache.getCacheDirPath() : "";
	}

	/**
	 * Register the provided CacheListener to be notified of status changes of the cached items
	 *
	 * @param listener The CacheListener that we want to register for callbacks
	 */
	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	/**
	 * Delegate the setting of the provided CacheItem size to the AudioCacheMap object for the provided
	 * URI, if any
	 *
	 * @param fromUri    The URI to which the provided CacheItem size matches
	 * @param cacheItemSize The CacheItem size to set
	 */
	@Override
	public final void setItemSize(String fromUri, int cacheItemSize) {
		if (null != cache) {
			cache.setItemSize(fromUri, cacheItemSize);
		}
	}

	/**
	 * Delegate the setting of the provided CacheItem size and status to the AudioCacheMap object for
	 * the provided URI, if any
	 *
	 * @param fromUri    The URI to which the provided CacheItem size and status match
	 * @param cacheItemSize The CacheItem size to set
	 * @param newStatus     The CacheItem status to set
	 */
	@Override
	public final void setItemSizeAndStatus(String fromUri,
										   int cacheItemSize,
										   CacheItem.CacheState newStatus) {
		if (null != cache) {
			cache.setItemSizeAndStatus(fromUri, cacheItemSize, newStatus);
		}
	}

	/**
	 * Delegate the setting of the provided CacheItem status to the AudioCacheMap object for the
	 * provided URI, if any
	 *
	 * @param fromUri    The URI to which the provided CacheItem status matches
	 * @param newStatus The CacheItem status to set
	 */
	@Override
	public final void setItemStatus(String fromUri, CacheItem.CacheState newStatus) {
		if (null != cache) {
			cache.setItemStatus(fromUri, newStatus);
		}
	}

	/**
	 * Delegate the setting of the storage path for the given URI to the AudioCacheMap object, if any
	 *
	 * @param fromUri The URI for which we want to set the storage path
	 * @param toPath  The path to set as the storage location
	 */
	@Override
	public final void setItemPath(String fromUri, String toPath) {
		if (null != cache) {
			cache.setItemPath(fromUri, toPath);
		}
	}

	/**
	 * Delegate the setting of the cached state for the given URI to the AudioCacheMap object, if any
	 *
	 * @param fromUri  The URI to which the provided cached state matches
	 * @param newState True if the URI is cached, or false if it isn't
	 */
	@Override
	public final void setItemCached(String fromUri, boolean newState) {
		if (null != cache) {
			cache.setItemCached(fromUri, newState);
		}
	}

	/**
	 * Delegate the indication as to whether the provided URI is being tracked to the AudioCacheMap
	 * object, if any
	 *
	 * @param fromUri The URI for which we want to determine if tracking is enabled
	 * @return Returns true if the provided URI is being tracked, or false if it isn't
	 */
	@Override
	public final boolean hasItem(String fromUri) {
		return null != cache && cache.hasItem(fromUri);
	}

	/**
	 * Delegate the indication as to whether the provided URI has been cached to the AudioCacheMap
	 * object, if any
	 *
	 * @param fromUri The URI for which we want to determine if caching is complete
	 * @return Returns true if the provided URI has been cached, or false if it hasn't
	 */
	@Override
	public final boolean isCached(String fromUri) {
		return null != cache && cache.isCached(fromUri);
	}

	/**
	 * Delegate the determination of whether the provided URI has been cached, has failed to do so or
	 * is currently in the process to the AudioCacheMap object, if any
	 *
	 * @param fromUri The URI for which we want to determine the CacheState
	 * @return Returns the CacheState for the provided URI
	 */
	@Override
	public final CacheItem.CacheState getStatus(String fromUri) {
		return null != cache ? cache.getStatus(fromUri) : CacheItem.CacheState.NONE;
	}

	/**
	 * Delegate the retrieval of the storage path for the given URI to the AudioCacheMap object, if any
	 *
	 * @param fromUri The URI for which we want to determine the storage path
	 * @return Returns the storage path for the provided URI
	 */
	@Override
	public final String getFilePath(String fromUri) {
		return null != cache ? cache.getFilePath(fromUri) : "";
	}

	/**
	 * Delegate the retrieval of the temporary storage path for the given URI to the AudioCacheMap
	 * object, if any
	 *
	 * @param fromUri The URI for which we want to determine the temporary storage path
	 * @return Returns the temporary storage path for the provided URI
	 */
	@Override
	public final String getTempPath(String fromUri) {
		return null != cache ? cache.getTempPath(fromUri) : "";
	}

	/**
	 * Delegate the generation of a storage path to the AudioCacheMap object, if any
	 *
	 * @param fromUri The URI we use to generate the file name path
	 * @return Returns the generated File path name, or an empty String if there is no cache
	 */
	@Override
	public final String generatePath(String fromUri) {
		return null != cache ? cache.generatePath(fromUri) : "";
	}

	/**
	 * Start the AudioCacheLoader service to load the deserialized AudioCacheMap object
	 *
	 * @param fileName The filename from which we want to load the serialized AudioCacheMap object
	 */
	final void startLoad(String fileName) {
		// A load of the file already being loaded is ignored, so repeated LOAD_CACHE requests for
		// one name start only one load.
		if (null != fileName && fileName.length() > 0 && null != cache && !fileName.equals(loadingFileName)) {
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILENAME", fileName);
			isLoading = true;
			// The receiver accepts results only for this name, so it must be set before the loader
			// is started.
			loadingFileName = fileName;
			startService(intent);
			// Starting the pending file's load ends the need to keep it pending, so the
			// save-complete handlers do not load it a second time.
			if (fileName.equals(pendingFileName)) {
				pendingFileName = "";
			}
		}
	}

	/**
	 * Manage requests to load the provided serialized AudioCacheMap file. If another cache file is
	 * already loaded, the current cache is saved first and this request is kept pending, overwriting
	 * any previously received one.
	 *
	 * @param fileName The name of the file holding the serialized AudioCacheMap object
	 */
	public final void queueItem(String fileName) {
		// fileName must not be null, because length() is called on it before any check. An empty
		// name is ignored.
		if (fileName.length() > 0) {
			// With nothing loaded yet, there is no state to keep, so the load starts at once.
			if (null == loadedFileName || loadedFileName.length() == 0) {
				startLoad(fileName);
			}
			else if (!fileName.equals(loadedFileName)) {
				// Only the latest request is kept. If A is loaded and B then C are queued, C
				// replaces B and only C is loaded after A's save finishes.
				pendingFileName = fileName;
				// The current cache is saved under its own name first. The pending load is started
				// by AudioCacheSaverReceiver after that save ends in any outcome.
				startSave(loadedFileName);
			}
			else {
				// Asking for the file already loaded drops any earlier pending request.
				pendingFileName = "";
			}
		}
	}

	/**
	 * Start the download of the provided URI file to local storage
	 *
	 * @param fromUri       The URI from which we want to download the file
	 * @param shouldOverwrite Whether or not we should overwrite the existing cached version, if any
	 * @param isAutoplay    Whether or not we want to autoplay the downloaded file
	 * @return Returns true if the file was already cached or its download was started, or false if not
	 */
	public final boolean startDownload(String fromUri,
									   boolean shouldOverwrite,
									   boolean isAutoplay) {
		String toPath;

		if (null != cache && null != fromUri && fromUri.length() > 0) {
			if (!shouldOverwrite && cache.isCached(fromUri)) {
				toPath = cache.getFilePath(fromUri);

				// The cached flag alone is not enough. If the file is missing on disk, the code
				// falls through and downloads it again when caching is enabled.
				if (new File(toPath).exists()) {
					// READY is set before the broadcast, so listeners told ALREADY_IN_CACHE see a
					// status that matches it.
					cache.setItemStatus(fromUri, CacheItem.CacheState.READY);

					Intent intent = new Intent();
					intent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", fromUri);
					intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TO_PATH", toPath);
					intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", isAutoplay);

					sendBroadcast(intent);
					return true;
				}
			}

			// When caching is disabled and no usable cached copy exists, nothing is queued and
			// false is returned.
			if (CachePreferences.isCachingEnabled()) {
				cache.setItemStatus(fromUri, CacheItem.CacheState.QUEUED);

				// The cache directory is created before a path inside it is generated and handed
				// to the downloader.
				new File(cache.getCacheDirPath()).mkdirs();
				toPath = cache.generatePath(fromUri);
				// The path is stored on the item first, so the TO_PATH sent below is read back
				// from the cache rather than from the local value.
				cache.setItemPath(fromUri, toPath);

				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", fromUri);
				intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TO_PATH", cache.getFilePath(fromUri));
				intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", isAutoplay);
				intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.OVERWRITE", false);

				// The downloader is told to reject text/html responses, so an HTML page is not
				// stored in place of the audio file.
				ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
				unacceptableMimeTypes.add("text/html");
				intent.putStringArrayListExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
				startService(intent);
				return true;
			}
		}

		return false;
	}

	/**
	 * Cancel the download of the given URI, if it is currently downloading
	 *
	 * @param fromUri The stream URI for which we want to cancel the operation
	 */
	public final void cancelDownload(String fromUri) {
		CacheItem.CacheState fileStatus;

		if (null != cache && null != fromUri && fromUri.length() > 0) {
			fileStatus = cache.getStatus(fromUri);

			// Only a download already reported as DOWNLOADING is cancelled. A QUEUED item is left
			// as it is.
			if (fileStatus == CacheItem.CacheState.DOWNLOADING) {
				Intent intent = new Intent("com.cynoza.dangdut.remix.asyik.terbaru.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
				intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", fromUri);
				startService(intent);
			}
		}
	}

	/**
	 * Delete the file represented by the given URI from the cached files on local storage
	 *
	 * @param fromUri The stream URI for which we want to delete the cached file
	 * @return Returns true if we successfully started the file deletion, or false if not
	 */
	public final boolean deleteItem(final String fromUri) {
		// Nothing is deleted unless caching is enabled and the item is marked cached. The method
		// returns true even when the stored path is empty and nothing is done.
		if (null != cache && null != fromUri && fromUri.length() > 0 && CachePreferences.isCachingEnabled() && cache.isCached(fromUri)) {
			final String filePath = cache.getFilePath(fromUri);

			if (null != filePath && filePath.length() > 0) {
				if (new File(filePath).exists()) {
					// Deletion runs in FileDeleteTask, so the cache flags change and the DELETED
					// or ERROR broadcast is sent only when the callback runs, after this method
					// has returned.
					new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
						@Override
						public void onDeleteFinished(boolean fileDeleted) {
							if (fileDeleted) {
								cache.setItemCached(fromUri, false);
								cache.setItemStatus(fromUri, CacheItem.CacheState.READY);
								broadcastDeleted(fromUri, filePath);
							}
							else {
								broadcastError(fromUri, getString(R.string.unable_to_delete_file, filePath));
							}
						}
					}).execute(filePath);
				}
				else {
					// If the file is already gone, the flags are corrected directly and no DELETED
					// broadcast is sent.
					cache.setItemCached(fromUri, false);
					cache.setItemStatus(fromUri, CacheItem.CacheState.READY);
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Send a broadcast indicating that the cached file for the given URI has been deleted
	 *
	 * @param fromUri The URI whose cached file was deleted
	 * @param toPath  The path of the deleted file
	 */
	private void broadcastDeleted(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", fromUri);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	/**
	 * Send an error broadcast with a message for the given URI
	 *
	 * @param fromUri      The URI the error relates to
	 * @param errorMessage The error message
	 */
	private void broadcastError(String fromUri, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.ERROR_MESSAGE", errorMessage);
		// For this error the URI goes in the FILE extra. The message goes separately in
		// ERROR_MESSAGE.
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILE", fromUri);
		sendBroadcast(intent);
	}

	/**
	 * Send a broadcast indicating that the given URI is being downloaded
	 *
	 * @param fromUri The URI being downloaded
	 * @param toPath  The path the file is downloaded to
	 */
	private void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", fromUri);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TO_PATH", toPath);
		sendBroadcast(intent);
	}

	/**
	 * Send a broadcast indicating that the given URI has been downloaded
	 *
	 * @param fromUri  The downloaded URI
	 * @param toPath   The path the file was downloaded to
	 * @param autoplay Whether or not the downloaded file should be played automatically
	 */
	private void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI", fromUri);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TO_PATH", toPath);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}

	/**
	 * Send a broadcast indicating that the given cache file has been loaded
	 *
	 * @param fileName The name of the loaded cache file
	 */
	private void broadcastLoaded(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	/**
	 * Send a broadcast indicating that the given cache file has been saved
	 *
	 * @param fileName The name of the saved cache file
	 */
	private void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	/**
	 * Send a broadcast indicating that the load or save operation on the indicated cache file
	 * has been cancelled
	 *
	 * @param fileName The name of the cache file whose operation was cancelled
	 */
	final void broadcastCancelled(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILENAME", fileName);
		sendBroadcast(intent);
	}

	/**
	 * Send a generic error broadcast
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// A generic error carries an empty FILE value, so receivers cannot tie it to a particular
		// URI or cache file.
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILE", "");
		sendBroadcast(intent);
	}

	/**
	 * Send a broadcast indicating that the CacheState for the indicated URI has changed
	 *
	 * @param fromUri   The URI for which we want to broadcast the status change
	 * @param newStatus The new CacheState for the provided URI
	 */
	final void broadcastStatusChange(String fromUri, CacheItem.CacheState newStatus) {
		Intent intent = new Intent();
		intent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is sent as its enum name, so renaming a CacheState constant changes what
		// receivers get.
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.STATUS", newStatus.name());
		intent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILE", fromUri);
		sendBroadcast(intent);
	}

	/**
	 * Callback that lets the application know that a client has been bound to the service
	 *
	 * @param intent contains the binding's intent
	 * @return IBinder containing the Binder object
	 */
	@Override
	public IBinder onBind(Intent intent) {
		ServiceBinder<AudioCacheService> binder = new ServiceBinder<>(this);
		return binder;
	}

	/**
	 * Callback that informs the service that all clients have unbound
	 *
	 * @param intent contains the unbind intent
	 * @return true, so that onRebind is called for later bindings
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind, rather than onBind, when a client binds
		// again.
		return true;
	}

	/**
	 * Register the provided receiver so that it only receives broadcasts from this application
	 * and the system
	 *
	 * @param receiver The BroadcastReceiver to register
	 * @param filter   The IntentFilter selecting the broadcasts to receive
	 */
	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED exists only from API 33. On older versions the receiver is
		// registered without export flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Callback that informs the application that the service has been created
	 */
	@Override
	public void onCreate() {
		IntentFilter filter;

		// A missing cache, or the shared EMPTY instance, is replaced so that the listener below is
		// not attached to a shared object.
		if (null == cache || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}

		// Every status change is sent as a STATUS_CHANGE broadcast and also passed to the
		// registered CacheListener, if any.
		cache.setListener(new CacheListener() {
			@Override
			public void onStatusChanged(String fromUri, CacheItem.CacheState newStatus) {
				broadcastStatusChange(fromUri, newStatus);

				if (null != listener) {
					listener.onStatusChanged(fromUri, newStatus);
				}
			}
		});

		// Each receiver is created and registered only once, so a repeated onCreate does not
		// register it twice.
		if (null == downloaderReceiver) {
			filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();

			if (null != downloaderReceiver) {
				registerLocalReceiver(downloaderReceiver, filter);
			}
		}

		if (null == saverReceiver) {
			filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();

			if (null != saverReceiver) {
				registerLocalReceiver(saverReceiver, filter);
				// The save state is reset when the receiver is registered, because a save started
				// before this point can no longer be matched to its result.
				isSaving = false;
				savingFileName = "";
			}
		}

		if (null == loaderReceiver) {
			filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();

			if (null != loaderReceiver) {
				registerLocalReceiver(loaderReceiver, filter);
				isLoading = false;
				loadingFileName = "";
			}
		}
	}

	/**
	 * Callback that informs the application when the service has ended
	 */
	@Override
	public void onDestroy() {
		if (null != downloaderReceiver) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (null != saverReceiver) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			isSaving = false;
			savingFileName = "";
		}

		if (null != loaderReceiver) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			isLoading = false;
			loadingFileName = "";
		}

		// The final save runs after the receivers are unregistered, so its SAVED broadcast is not
		// handled here. It must run before cache is set to null, since startSave puts the cache
		// into the intent and does nothing when cache is null.
		startSave(loadedFileName);
		if (null != cache) {
			// The forwarding listener is removed so the old cache object no longer calls back into
			// this service.
			cache.setListener(null);
		}
		// After this, every delegating method falls back to its empty result: an empty item, NONE,
		// "" or false.
		cache = null;
	}

	/**
	 * Callback that informs the application when an intent is sent to the service.
	 *
	 * @param intent  contains the start command
	 * @param flags   can have the value 0, START_FLAG_REDELIVERY, or START_FLAG_RETRY
	 * @param startId is a unique integer representing the start request
	 * @return flags on how the service should be handled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start intent must carry an action, because action.equals is called without a null
		// check.
		String action = intent.getAction();

		if (action.equals("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.START")) {
			// Nothing to do
		}
		else if (action.equals("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILENAME");
			if (null == fileName || fileName.length() == 0) {
				// A save with no file name, or an empty one, uses this default file. The
				// LOAD_CACHE branch uses the same default, so the two always match.
				fileName = "com.cynoza.dangdut.remix.asyik.terbaru_cache.dat";
			}
			startSave(fileName);
		}
		else if (action.equals("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILENAME");
			if (null == fileName || fileName.length() == 0) {
				fileName = "com.cynoza.dangdut.remix.asyik.terbaru_cache.dat";
			}
			startLoad(fileName);
		}
		else if (action.equals("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.SET_ITEM")) {
			// Nothing to do
		}
		else if (action.equals("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DOWNLOAD")) {
			String fromUri = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", false);
			startDownload(fromUri, overwrite, autoplay);
		}
		else if (action.equals("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.action.DELETE")) {
			String fromUri = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI");
			deleteItem(fromUri);
		}

		// START_NOT_STICKY means the system does not restart the service with a null intent after
		// killing it, which matters because the code above reads the intent without a null check.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Broadcast receiver that listens for broadcasts from FileDownloader with info about individual
	 * downloads
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean autoplay;
			String action = intent.getAction();
			String fromUri;
			String toPath;

			if ("com.cynoza.dangdut.remix.asyik.terbaru.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				fromUri = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI");

				// Broadcasts for URIs this cache does not track are ignored, including those left
				// over from a cache that was swapped out.
				if (null != fromUri && fromUri.length() > 0 && cache.hasItem(fromUri)) {
					toPath = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TO_PATH");
					cache.setItemStatus(fromUri, CacheItem.CacheState.DOWNLOADING);
					broadcastDownloading(fromUri, toPath);
				}
			}

			// The action can match only one of these checks, so starting a new if chain here does
			// not run two branches.
			if ("com.cynoza.dangdut.remix.asyik.terbaru.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				fromUri = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI");

				if (null != fromUri && fromUri.length() > 0 && cache.hasItem(fromUri)) {
					toPath = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.TO_PATH");
					// The cached flag is set before the status, so a listener reacting to
					// DOWNLOADED already sees isCached true.
					cache.setItemCached(fromUri, true);
					cache.setItemStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
					autoplay = intent.getBooleanExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUTOPLAY", false);
					broadcastDownloaded(fromUri, toPath, autoplay);
				}
			}
			else if ("com.cynoza.dangdut.remix.asyik.terbaru.FileDownloader.broadcast.CANCELLED".equals(action)) {
				fromUri = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI");

				// CANCELLED only updates the status. No AudioCache broadcast is sent for it apart
				// from the STATUS_CHANGE raised by the listener.
				if (null != fromUri && fromUri.length() > 0 && cache.hasItem(fromUri)) {
					cache.setItemStatus(fromUri, CacheItem.CacheState.CANCELLED);
				}
			}
			else if ("com.cynoza.dangdut.remix.asyik.terbaru.FileDownloader.broadcast.ERROR".equals(action)) {
				fromUri = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FROM_URI");

				if (null != fromUri && fromUri.length() > 0 && cache.hasItem(fromUri)) {
					cache.setItemStatus(fromUri, CacheItem.CacheState.ERROR);

					String errorMessage = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.ERROR_MESSAGE");
					if (null != errorMessage && errorMessage.length() > 0) {
						// The error message is sent as the FILE extra
						Intent errorIntent = new Intent();
						errorIntent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.AudioCache.broadcast.ERROR");
						errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
						errorIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILE", errorMessage);
						sendBroadcast(errorIntent);
					}
					else {
						broadcastError();
					}
				}
			}
		}
	}

	/**
	 * Broadcast receiver that listens for broadcasts from AudioCacheLoader with info about load
	 * operations
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String fileName;

			if ("com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				fileName = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILENAME");

				// Results for any file other than the one now loading are ignored, such as a late
				// broadcast from a load that was replaced.
				if (null != fileName && fileName.equals(loadingFileName)) {
					// Assign the deserialized AudioCacheMap object from the intent to our local one
					loadedFileName = fileName;
					// The loaded object replaces the current cache completely. Items tracked only
					// in the old object are lost unless they were saved earlier.
					cache = (AudioCacheMap) intent.getParcelableExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.AUDIO_CACHE");

					if (fileName.equals(pendingFileName)) {
						pendingFileName = "";
					}

					// The new object needs its own forwarding listener. Without it, status changes
					// after a load would reach neither broadcasts nor the registered listener.
					cache.setListener(new CacheListener() {
						@Override
						public void onStatusChanged(String fromUri, CacheItem.CacheState newStatus) {
							broadcastStatusChange(fromUri, newStatus);

							if (null != listener) {
								listener.onStatusChanged(fromUri, newStatus);
							}
						}
					});

					broadcastLoaded(fileName);

					// The busy state is cleared last, after the cache is swapped and LOADED is
					// broadcast.
					isLoading = false;
					loadingFileName = "";
				}
			}
			else if ("com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				fileName = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILENAME");

				if (null != fileName && fileName.equals(loadingFileName)) {
					broadcastCancelled(fileName);
					isLoading = false;
					loadingFileName = "";
				}
			}
			else if ("com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				fileName = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILENAME");

				if (null != fileName && fileName.equals(loadingFileName)) {
					broadcastError();
					isLoading = false;
					loadingFileName = "";
				}
			}
		}
	}

	/**
	 * Broadcast receiver that listens for broadcasts from AudioCacheSaver with info about save
	 * operations
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String fileName;

			if ("com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				fileName = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILENAME");

				// Save results are matched by name in the same way as load results, so a stale
				// broadcast does not clear the busy state.
				if (null != fileName && fileName.equals(savingFileName)) {
					broadcastSaved(fileName);
					isSaving = false;
					savingFileName = "";
					// A pending load is started after a save whether it succeeded, was cancelled
					// or failed, so a queued switch of cache file is never left waiting.
					if (null != pendingFileName && pendingFileName.length() > 0) {
						startLoad(pendingFileName);
						// startLoad already clears the pending name when it starts the load.
						// Clearing it here as well also drops the request if startLoad skipped it,
						// for example when that file is already loading.
						pendingFileName = "";
					}
				}
			}
			else if ("com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				fileName = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILENAME");

				if (null != fileName && fileName.equals(savingFileName)) {
					broadcastCancelled(fileName);
					isSaving = false;
					savingFileName = "";
					if (null != pendingFileName && pendingFileName.length() > 0) {
						startLoad(pendingFileName);
						pendingFileName = "";
					}
				}
			}
			else if ("com.cynoza.dangdut.remix.asyik.terbaru.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				fileName = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.FILENAME");

				if (null != fileName && fileName.equals(savingFileName)) {
					broadcastError();
					isSaving = false;
					savingFileName = "";
					if (null != pendingFileName && pendingFileName.length() > 0) {
						startLoad(pendingFileName);
						pendingFileName = "";
					}
				}
			}
		}
	}
}
