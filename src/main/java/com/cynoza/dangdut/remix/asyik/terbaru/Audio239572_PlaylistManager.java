/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the job by intent action. Each step records a PlaylistStatus in private
 * SharedPreferences under "STATUS", so the static helpers let other components poll progress from
 * any ContextWrapper, and outcomes go out as broadcasts carrying the filename, playlist id or
 * status name. The static currentPlaylist links the jobs: EXPAND starts from it, LOAD and EXPAND
 * replace it before broadcasting, and SAVE writes it out. CANCEL is acted on in onStartCommand,
 * before queuing, so it can stop a loader or expander the worker is already running.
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

public class Audio239572_PlaylistManager extends IntentService
{
/**
 * In-memory copy of the last status set; broadcastError and the PLAYLIST_NOT_LOADED broadcast send
 * its name, and onDestroy checks it for SAVING.
 */
private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
private volatile Playlist.PlaylistLoader loader;
private volatile Playlist.PlaylistExpander expander;
/**
 * Written from onStartCommand on the main thread and read on the worker thread, hence volatile.
 */
private volatile boolean cancelled;
/**
 * Static so the playlist outlives a service instance and can be fetched with getCurrentPlaylist
 * after a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast.
 */
private static volatile Playlist currentPlaylist;

public Audio239572_PlaylistManager()
{
super("Audio239572_PlaylistManager");
}

static Playlist getCurrentPlaylist()
{
return currentPlaylist;
}

/**
 * Returns a playlist only when the file loads and is fresh enough; otherwise it returns null with
 * the reason left in status (NOT_FOUND, STALE or ERROR_LOADING), except on cancellation, which
 * leaves status as it was for the caller to detect through the loader.
 */
private Playlist loadPlaylist(String filename, long maxAgeMillis)
{
Playlist result = null;

loader = new Playlist.PlaylistLoader();

if (loader != null)
{
try
{
// Taken before loading, so the age counts from the start of the call.
long now = System.currentTimeMillis();
loader.load(this, filename);

if (loader.isCancelled() || loader.hasFailed())
{
if (loader.hasFailed())
{
setStatus(PlaylistStatus.ERROR_LOADING);
}
return result;
}
else
{
long age = now - loader.timestamp;

// A maxAgeMillis of zero or less skips the age check. With the one-day default (86,400,000 ms), a
// file stamped two days earlier gives an age of 172,800,000, which is too old, so it is STALE; a
// timestamp later than now gives a negative age and is also STALE.
if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis)))
{
result = loader.createPlaylist(this);
setStatus(PlaylistStatus.FRESH);
}
else
{
setStatus(PlaylistStatus.STALE);
}
}
}
catch (FileNotFoundException e)
{
setStatus(PlaylistStatus.NOT_FOUND);
}
catch (IOException e)
{
e.printStackTrace();
setStatus(PlaylistStatus.ERROR_LOADING);
}
}

return result;
}

/**
 * Reads the status last committed by setStatus; valueOf throws IllegalArgumentException if the
 * stored string names no PlaylistStatus constant.
 */
static PlaylistStatus getStatus(ContextWrapper context)
{
PlaylistStatus result = PlaylistStatus.UNKNOWN;

SharedPreferences prefs = context.getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager", Context.MODE_PRIVATE);

if ((prefs != null) && prefs.contains("STATUS"))
{
result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
}

return result;
}

static void setCurrentPlaylist(Playlist playlist)
{
currentPlaylist = playlist;
}

/**
 * Writes through a new PlaylistLoader wrapping the playlist. Success broadcasts PLAYLIST_SAVED
 * with the filename; an IOException, a null playlist, or a null or empty filename sets
 * ERROR_SAVING and sends the error broadcast.
 */
private void savePlaylist(Playlist playlist, String filename)
{
if ((playlist != null) && (filename != null) && (!"".equals(filename)))
{
setStatus(PlaylistStatus.SAVING);
loader = new Playlist.PlaylistLoader(playlist);

if (loader != null)
{
try
{
loader.save(this, filename);
setStatus(PlaylistStatus.SAVED);

Intent minimumBroadcastIntent = new Intent();
minimumBroadcastIntent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.broadcast.PLAYLIST_SAVED");
minimumBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
minimumBroadcastIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", filename);
sendBroadcast(minimumBroadcastIntent);
}
catch (IOException e)
{
e.printStackTrace();
setStatus(PlaylistStatus.ERROR_SAVING);
broadcastError(filename, null);
}
}
}
else
{
setStatus(PlaylistStatus.ERROR_SAVING);
broadcastError(filename, null);
}
}

/**
 * commit() writes synchronously, so a getStatus call made after this returns sees the new value.
 */
private void setStatus(PlaylistStatus newStatus)
{
this.status = newStatus;
SharedPreferences prefs = this.getSharedPreferences("com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager", Context.MODE_PRIVATE);

if (prefs != null)
{
SharedPreferences.Editor prefsEditor = prefs.edit();

if (prefsEditor != null)
{
prefsEditor.putString("STATUS", newStatus.name());
prefsEditor.commit();
}
}
}

/**
 * The STATUS extra carries the status field's name, so callers set the error status before calling
 * this.
 */
private void broadcastError(String filename, String playlistId)
{
Intent errorBroadcastIntent = new Intent();
errorBroadcastIntent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.broadcast.ERROR");
errorBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
errorBroadcastIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.STATUS", status.name());

if (filename != null)
{
errorBroadcastIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", filename);
}

if (playlistId != null)
{
errorBroadcastIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.PLAYLIST_ID", playlistId);
}

sendBroadcast(errorBroadcastIntent);
}

static boolean isExpanding(ContextWrapper context)
{
return (getStatus(context) == PlaylistStatus.EXPANDING);
}

static boolean isLoadingOrExpanding(ContextWrapper context)
{
PlaylistStatus status = getStatus(context);
return ((status == PlaylistStatus.LOADING) ||
(status == PlaylistStatus.EXPANDING));
}

static boolean isSavingOrExpanding(ContextWrapper context)
{
PlaylistStatus status = getStatus(context);
return ((status == PlaylistStatus.SAVING) ||
(status == PlaylistStatus.EXPANDING));
}

@Override
public void onCreate()
{
super.onCreate();
}

@Override
public void onDestroy()
{
// While SAVING, the loader is left to finish; otherwise a running or pending loader is told to
// cancel. The expander is cancelled in either case.
if (status != PlaylistStatus.SAVING)
{
if ((loader != null) && (loader.isRunning() || loader.isPending()))
{
loader.command = Playlist.PlaylistLoader.LoaderCommand.CANCEL;
}
}

if ((expander != null) && (expander.isPending() || expander.isRunning()))
{
expander.cancel();
}

super.onDestroy();
}

@Override
protected void onHandleIntent(Intent intent)
{
if (intent != null)
{
final String action = intent.getAction();

if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.action.LOAD".equals(action))
{
setStatus(PlaylistStatus.LOADING);
final String filename = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME");
// Defaults to one day when the sender gives no max age.
long maxAgeMillis = intent.getLongExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

if ((filename == null) || ("".equals(filename)))
{
setStatus(PlaylistStatus.ERROR_LOADING);
broadcastError(filename, null);
}
else
{
Playlist playlist = loadPlaylist(filename, maxAgeMillis);

// Cancellation is checked first, because a cancelled load also returns null and would otherwise be
// reported as not loaded.
if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled()))
{
setStatus(PlaylistStatus.CANCELLED_LOADING);
broadcastError(filename, null);
}
else if (playlist == null)
{
Intent minimumBroadcastIntent = new Intent();
minimumBroadcastIntent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
minimumBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
// The status name lets receivers tell NOT_FOUND, STALE and ERROR_LOADING apart.
minimumBroadcastIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.STATUS", status.name());
minimumBroadcastIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", filename);
sendBroadcast(minimumBroadcastIntent);
}
else if (playlist != null)
{
Intent fullBroadcastIntent = new Intent();
fullBroadcastIntent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.broadcast.PLAYLIST_LOADED");
fullBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
// Set before broadcasting so that receivers calling getCurrentPlaylist get the new playlist; the
// intent itself carries only the filename.
currentPlaylist = playlist;
fullBroadcastIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME", filename);
sendBroadcast(fullBroadcastIntent);
}
}
}
else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.action.EXPAND".equals(action))
{
setStatus(PlaylistStatus.EXPANDING);
Playlist playlist = currentPlaylist;
String folderPlaylistId = null;

if (playlist == null)
{
setStatus(PlaylistStatus.ERROR_EXPANDING);
broadcastError(null, null);
}
else
{
folderPlaylistId = playlist.id;
int filesResourceId = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILES_RES_ID", 0);
int titlesResourceId = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TITLES_RES_ID", 0);
int descriptionsResourceId = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
int trackTypesResourceId = intent.getIntExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
String savePath = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME");
// A null path passes the empty-string test; savePlaylist then rejects it and reports ERROR_SAVING.
boolean saveAfterExpanding = !("".equals(savePath)) && intent.getBooleanExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

// A cancel that arrived before this point skips expansion entirely.
if (cancelled)
{
setStatus(PlaylistStatus.CANCELLED_EXPANDING);
broadcastError(null, playlist.id);
playlist = null;
}
else if (playlist != null)
{
Resources resources = getResources();

if (resources != null)
{
expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);

if (expander != null)
{
String[] filenames = resources.getStringArray(filesResourceId);
String[] titles = resources.getStringArray(titlesResourceId);
String[] descriptions = resources.getStringArray(descriptionsResourceId);
String[] trackTypesStrings = resources.getStringArray(trackTypesResourceId);
// The folder playlist's metadata is copied onto the expander, and the expanded playlist is then
// built from the four string arrays.
expander.description = playlist.description;
expander.imageUri = playlist.imageUri;
expander.creator = playlist.creator;
expander.category = playlist.category;
playlist = expander.expand(filenames, titles, descriptions, trackTypesStrings).toPlaylist();
}
else
{
playlist = null;
}
}
else
{
playlist = null;
}
}

// A cancelled expander is reported as CANCELLED_EXPANDING rather than as a result.
if ((expander == null) || (expander.isCancelled() == false))
{
if (playlist != null)
{
setStatus(PlaylistStatus.EXPANDED);

if (playlist != null)
{
Intent fullBroadcastIntent = new Intent();
fullBroadcastIntent.setAction("com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
fullBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
currentPlaylist = playlist;
fullBroadcastIntent.putExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
sendBroadcast(fullBroadcastIntent);
}

// Saving follows the EXPANDED broadcast, so status moves on to SAVING and then to SAVED or
// ERROR_SAVING.
if (saveAfterExpanding)
{
savePlaylist(playlist, savePath);
}
}
else if (!cancelled)
{
// A cancel seen before expanding was already reported above.
setStatus(PlaylistStatus.ERROR_EXPANDING);
broadcastError(null, folderPlaylistId);
}
}
else
{
setStatus(PlaylistStatus.CANCELLED_EXPANDING);
broadcastError(null, folderPlaylistId);
}
}
}
else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.action.SAVE".equals(action))
{
setStatus(PlaylistStatus.SAVING);
savePlaylist(currentPlaylist, intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.PlaylistManager.extra.FILENAME"));
}
else if ("com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.action.CANCEL".equals(action))
{
// Nothing to do here: the cancel already took effect in onStartCommand when the intent arrived.
;
}
}
}

@Override
public int onStartCommand(Intent intent, int flags, int startId)
{
// onStartCommand runs on the main thread as each intent arrives, while onHandleIntent works
// through queued intents one at a time, so the cancel has to act here to reach work already in
// progress.
if ((intent != null) && "com.cynoza.dangdut.remix.asyik.terbaru.Audio239572.PlaylistManager.action.CANCEL".equals(intent.getAction()))
{
cancelled = true;

if (loader != null)
{
loader.command = Playlist.PlaylistLoader.LoaderCommand.CANCEL;
}

if (expander != null)
{
expander.cancel();
}

stopSelf();
}

// The CANCEL intent is still queued for onHandleIntent, where it is ignored.
return super.onStartCommand(intent, flags, startId);
}
}
