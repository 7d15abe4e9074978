package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the items of a playlist (asset tracks, downloaded files and URLs) on a MediaPlayer and
 * broadcasts its state to the audio screens, which bind to it.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener {

	/**
	 * Each name goes out as the STATE extra through name(), so renaming a constant changes what
	 * the screens receive.
	 */
	public enum PlaybackState { Playing, Paused, Preparing, Stopped }

	/**
	 * Ducked is a brief loss during which another sound allows this one to go on at DUCK_VOLUME.
	 */
	enum AudioFocus { NoFocus, Ducked, Focused }

	/**
	 * Every action, broadcast and extra name builds on this prefix. FROM_URI, TO_PATH and AUTOPLAY
	 * match FileDownloader's extras.
	 */
	private static final String P = "com.cynoza.dangdut.remix.asyik.terbaru";
	static final String EXTRA_TRACK_INDEX = P + ".extra.TRACK_INDEX";
	private static final String ACTION_PREFIX = P + ".audio.action.";
	private static final String CHANNEL_ID = "playback";
	/**
	 * Volume while ducked, 20% of full. It is set on the player at each start and at each focus
	 * change.
	 */
	private static final float DUCK_VOLUME = 0.2f;

	PlaybackState state = PlaybackState.Stopped;
	Playback player;
	AudioFocus audioFocus = AudioFocus.NoFocus;
	AudioFocusHelper audioFocusHelper;

	/** Index to play from when a play intent names none, or when the playlist autoplays. */
	public int startIndex;

	private Playlist playlist;
	private boolean autoplay;
	private AudioItem currentItem;
	private String currentTitle;
	private String sourceId;
	private boolean streaming;
	/** Downloaded copies of remote items, by the item's URI, as AudioCacheService reports them. */
	private final Map<String, String> downloadedFiles = new HashMap<>();
	/**
	 * Created with the service on the main thread, so posted runnables run there, after the
	 * current message.
	 */
	private final Handler handler = new Handler();
	private BroadcastReceiver cacheReceiver;

	private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Stopped is set before advancing, so the screens get Stopped and then Preparing. At
			// the end of the playlist, stop() sets Stopped again and nothing more is broadcast.
			setState(PlaybackState.Stopped);
			onPlaybackCompleted();
		}
	};

	private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			fail();
			// True marks the error handled. With false, MediaPlayer would also call the completion
			// listener, and the playlist would advance after the failure.
			return true;
		}
	};

	private final MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			onTrackProgress(sourceId, getPosition());
		}
	};

	/** Plays the playlist from startIndex once it is handed over, if autoplay is on. */
	private final Runnable playlistLoaded = new Runnable() {
		@Override
		public void run() {
			// Checked when it runs, not when posted. A play or stop in between wins, because the
			// state is no longer Stopped or the post was removed.
			if (autoplay && (state == PlaybackState.Stopped) && (playlist != null) && playlist.isValidIndex(startIndex)) {
				playItem(startIndex);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		audioFocusHelper = new AudioFocusHelper(this, this);

		// AudioCacheService reports downloaded files; one downloaded for "download and play" starts.
		cacheReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String fromUri = intent.getStringExtra(P + ".extra.FROM_URI");
				if (fromUri == null) {
					return;
				}
				if ((P + ".AudioCache.broadcast.DELETED").equals(intent.getAction())) {
					downloadedFiles.remove(fromUri);
					return;
				}
				// ALREADY_IN_CACHE records the path just as DOWNLOADED does. A missing TO_PATH
				// stores null, which playItem treats as no copy.
				downloadedFiles.put(fromUri, intent.getStringExtra(P + ".extra.TO_PATH"));
				// Only a download asked for with autoplay starts, and only if its URI is in the
				// current playlist. It replaces whatever is playing.
				if (intent.getBooleanExtra(P + ".extra.AUTOPLAY", false) && (playlist != null)) {
					int index = playlist.indexOf(fromUri);
					if (index != -1) {
						playItem(index);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(P + ".AudioCache.broadcast.DOWNLOADED");
		filter.addAction(P + ".AudioCache.broadcast.ALREADY_IN_CACHE");
		filter.addAction(P + ".AudioCache.broadcast.DELETED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The flags argument exists from API 33. RECEIVER_NOT_EXPORTED keeps other apps'
		// broadcasts out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(cacheReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(cacheReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// The pending autoplay goes first, so it can't open a player after the release.
		handler.removeCallbacks(playlistLoaded);
		unregisterReceiver(cacheReceiver);
		releasePlayer();
		audioFocusHelper.abandonFocus();
		cancelNotification();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new binder.
		return new ServiceBinder<>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (getPlayAction().equals(action)) {
				playFromStart(intent);
			} else if (getPauseAction().equals(action)) {
				pause(true);
			} else if (getSkipAction().equals(action)) {
				skip();
			} else if (getPreviousAction().equals(action)) {
				previous();
			} else if (getStopAction().equals(action)) {
				stop();
			} else if (getRewindAction().equals(action)) {
				rewind();
			} else if ((ACTION_PREFIX + "URL").equals(action)) {
				playUrl(intent);
			} else if ((ACTION_PREFIX + "PAUSE_IF_PLAYING").equals(action)) {
				pauseIfPlaying();
			} else if ((ACTION_PREFIX + "PLAY_IF_PAUSED").equals(action)) {
				playIfPaused(intent);
			}
		}
		// Once killed, the service is not recreated until the next start command.
		return START_NOT_STICKY;
	}

	public String getPlayAction() {
		return ACTION_PREFIX + "PLAY";
	}

	public String getPauseAction() {
		return ACTION_PREFIX + "PAUSE";
	}

	public String getStopAction() {
		return ACTION_PREFIX + "STOP";
	}

	/** Plays the next item. */
	public String getSkipAction() {
		return ACTION_PREFIX + "SKIP";
	}

	/** Plays the previous item. */
	public String getPreviousAction() {
		return ACTION_PREFIX + "PREVIOUS";
	}

	/** Restarts the current sound. */
	public String getRewindAction() {
		return ACTION_PREFIX + "REWIND";
	}

	/** Sent as PLAYER_TYPE with each state change; 0 for the audio screens' service. */
	int getServiceType() {
		return 0;
	}

	int getNotificationId() {
		// Posting and cancelling both use this id, so there is at most one notification.
		return 1;
	}

	// --- the playlist

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		if (playlist != null) {
			// From here on, setState keeps the playlist's copy of the state current.
			playlist.playbackState = state;
		}
		// Posted, so the caller's startIndex and setAutoplay that follow apply.
		handler.removeCallbacks(playlistLoaded);
		handler.post(playlistLoaded);
	}

	public void setAutoplay(boolean autoplay) {
		this.autoplay = autoplay;
	}

	public Playlist.RepeatMode getRepeatMode() {
		return (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
	}

	public void setRepeatMode(Playlist.RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
	}

	public Playlist.ShuffleMode getShuffleMode() {
		return (playlist != null) ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}

	// --- state

	public PlaybackState getPlaybackState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	/** Playing, preparing or paused. */
	public boolean isActive() {
		return state != PlaybackState.Stopped;
	}

	/** The current sound comes from the network rather than an asset or a downloaded file. */
	public boolean isStreaming() {
		// False once the player is released, whatever streaming was set to.
		return streaming && (player != null);
	}

	/** A sound is loaded in the player. */
	public boolean hasTrack() {
		return player != null;
	}

	/** @return The current item, or null (nothing played yet, or a URL outside the playlist). */
	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/** @return The current sound's title, or the "no track" text. */
	public String getTitle() {
		return (currentTitle != null) ? currentTitle : getString(R.string.no_track);
	}

	/** @return The position in ms, or -1 when unknown. */
	public int getPosition() {
		return (player != null) ? player.getPosition() : -1;
	}

	/** @return The duration in ms, or -1 when unknown (e.g. a live stream). */
	public int getDuration() {
		return (player != null) ? player.getDuration() : -1;
	}

	public void seekTo(int ms) {
		// A player without SEEK_TO ignores the request, and no position broadcast follows.
		if ((player != null) && player.supports(Playback.Capability.SEEK_TO)) {
			player.seekTo(ms);
		}
	}

	/**
	 * Sets the state (also on the playlist) and broadcasts a change, with the current item. Once
	 * nothing plays, the notification that says so goes.
	 */
	void setState(PlaybackState newState) {
		// Compared before assigning. A repeated state broadcasts nothing, but Paused or Stopped
		// still cancels the notification.
		boolean changed = newState != state;
		state = newState;
		if (playlist != null) {
			playlist.playbackState = newState;
		}
		if ((newState == PlaybackState.Paused) || (newState == PlaybackState.Stopped)) {
			cancelNotification();
		}
		if (changed) {
			Intent intent = newBroadcast("STATE_CHANGED");
			intent.putExtra(P + ".extra.STATE", newState.name());
			intent.putExtra(P + ".extra.PLAYER_TYPE", getServiceType());
			// Null for a URL outside the playlist, so the broadcast then carries no item.
			intent.putExtra(P + ".extra.CURRENT_ITEM", currentItem);
			sendBroadcast(intent);
		}
	}

	private Intent newBroadcast(String name) {
		Intent intent = new Intent(P + ".broadcast." + name);
		// Every category of an intent must be in a receiver's filter, so only filters with
		// CATEGORY_DEFAULT get these.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	// --- the actions

	/**
	 * Plays the item at the intent's TRACK_INDEX (startIndex if none or -1) from its start. The
	 * item already loaded resumes if paused and goes on if playing or preparing.
	 */
	void playFromStart(Intent intent) {
		// A missing extra and -1 both mean startIndex.
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, startIndex);
		if (index == -1) {
			index = startIndex;
		}
		if ((playlist == null) || !playlist.isValidIndex(index)) {
			return;
		}
		// Only the loaded sound of the same track is resumed or left running. Another item, or no
		// player, gets a fresh playItem.
		if ((player != null) && AudioItem.isSameTrack(currentItem, playlist.getItem(index))) {
			if (state == PlaybackState.Paused) {
				startPlayback();
				return;
			}
			if ((state == PlaybackState.Playing) || (state == PlaybackState.Preparing)) {
				return;
			}
		}
		playItem(index);
	}

	/**
	 * Plays the URL in the intent's data, outside the playlist.
	 */
	void playUrl(Intent intent) {
		Uri uri = intent.getData();
		if (uri != null) {
			String url = uri.toString();
			// No item, so getCurrentItem() is null and both the title and the sourceId become the
			// URL.
			open(null, null, url);
		}
	}

	/**
	 * @param releaseFocus Give up audio focus (a pause asked for) or keep waiting for it (focus lost).
	 */
	void pause(boolean releaseFocus) {
		if (state == PlaybackState.Playing) {
			player.pause();
			setState(PlaybackState.Paused);
			// pause(false), on a focus loss, keeps the focus request, so a later AUDIOFOCUS_GAIN
			// still reaches this service. That gain restores the volume but does not resume.
			if (releaseFocus) {
				audioFocusHelper.abandonFocus();
				audioFocus = AudioFocus.NoFocus;
			}
			onPlaybackPaused();
		}
	}

	void pauseIfPlaying() {
		if (isPlaying()) {
			pause(true);
		}
	}

	/** Resumes a paused sound; otherwise does nothing. */
	void playIfPaused(Intent intent) {
		if (isPaused()) {
			startPlayback();
		}
	}

	void stop() {
		// Dropping the pending autoplay lets a stop win over a playlist just handed over.
		handler.removeCallbacks(playlistLoaded);
		// Released before the Stopped broadcast, so receivers that ask find no track.
		releasePlayer();
		setState(PlaybackState.Stopped);
		audioFocusHelper.abandonFocus();
		audioFocus = AudioFocus.NoFocus;
		// This calls stopSelf. A started and bound service stays until the last screen unbinds.
		onPlaybackStopped();
	}

	/** Plays the next item in the playlist's play order, or stops at the end. */
	void skip() {
		advanceAndPlay(Playlist.AdvanceReason.MANUAL);
	}

	/** Plays the previous item in the playlist's play order. */
	void previous() {
		if (playlist != null) {
			playlist.previous();
			// If the previous item can't be played, nothing is opened and the player is left as it
			// is.
			if (playlist.isPlayable(playlist.getCurrentIndex())) {
				playItem(playlist.getCurrentIndex());
			}
		}
	}

	/** Restarts the current sound from its start. */
	void rewind() {
		// Only a prepared player seeks. One still preparing is left alone.
		if ((player != null) && player.isPrepared()) {
			player.seekTo(0);
			if (state != PlaybackState.Playing) {
				startPlayback();
			}
		}
	}

	/**
	 * Moves on in the playlist's play order (which follows its repeat and shuffle modes), passing
	 * over items that can't be played, and plays the item reached; stops at the end.
	 */
	private void advanceAndPlay(Playlist.AdvanceReason reason) {
		if (playlist != null) {
			// At most size() steps, so a playlist where nothing plays ends in stop() instead of
			// looping. An empty playlist takes no step and stops.
			for (int tries = playlist.size(); tries > 0; tries--) {
				playlist.advance(reason);
				int index = playlist.getCurrentIndex();
				// -1 means the play order has run out.
				if (index == -1) {
					break;
				}
				if (playlist.isPlayable(index)) {
					playItem(index);
					return;
				}
			}
		}
		stop();
	}

	// --- playing

	/**
	 * Makes the item at index current and starts preparing it: an asset (in the playlist's
	 * folder), a downloaded copy, or the item's URL.
	 */
	private void playItem(int index) {
		// The playlist must not be null; callers check it. The index becomes current before the
		// null item check.
		playlist.setCurrentIndex(index);
		AudioItem item = playlist.getItem(index);
		if (item == null) {
			return;
		}
		String path = item.uri;
		if (item.isAsset()) {
			String folder = playlist.folder;
			// Folder "music" and uri "a.mp3" give "music/a.mp3". A null or empty folder leaves
			// "a.mp3".
			open(item, (folder == null) || (folder.length() == 0) ? path : folder + "/" + path, null);
			return;
		}
		String file = downloadedFiles.get(item.uri);
		// If the copy's file is gone, the URL is played instead. The map entry stays until DELETED
		// comes.
		if ((file != null) && new File(file).exists()) {
			path = file;
		}
		open(item, null, path);
	}

	/**
	 * Releases the old player and prepares a new one for an asset path or a file path/URL.
	 */
	private void open(AudioItem item, String assetPath, String pathOrUrl) {
		// Autoplay is dropped so it can't replace this open, and the old player goes before the
		// current item changes.
		handler.removeCallbacks(playlistLoaded);
		releasePlayer();
		currentItem = item;
		currentTitle = (item != null) ? item.title : pathOrUrl;
		sourceId = (item != null) ? item.uri : pathOrUrl;
		// Only an http: or https: path counts as streaming, so a downloaded copy's local path does
		// not. pathOrUrl must not be null when assetPath is.
		streaming = (assetPath == null) && (pathOrUrl.startsWith("http:") || pathOrUrl.startsWith("https:"));
		player = new Playback(this, this, completionListener, errorListener, seekListener);
		// The title broadcasts go out before Preparing, so the screens know the track when the
		// state changes.
		onSourceChanged(sourceId);
		setState(PlaybackState.Preparing);
		try {
			if (assetPath != null) {
				player.open(getAssets().openFd(assetPath));
			} else {
				player.open(pathOrUrl);
			}
		} catch (IOException e) {
			// fail() stops, which releases the player just created.
			fail();
		}
	}

	/** Stops and tells the screens the sound can't be played. */
	private void fail() {
		// Read before stop(), so the message names the sound that failed.
		String title = getTitle();
		stop();
		Intent intent = newBroadcast("ERROR");
		intent.putExtra(P + ".extra.ERROR_MESSAGE", getString(R.string.unable_to_play, title));
		sendBroadcast(intent);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		startPlayback();
	}

	/** Starts (or resumes) the prepared player with audio focus. */
	void startPlayback() {
		// A refused focus request does not stop playback. The sound starts at full volume with
		// audioFocus still NoFocus.
		refreshState();
		player.start();
		setState(PlaybackState.Playing);
		onPlaybackStarted();
	}

	/** Asks for audio focus if it is not held, and sets the volume to the focus. */
	void refreshState() {
		if (audioFocus != AudioFocus.Focused) {
			if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
				audioFocus = AudioFocus.Focused;
			}
		}
		if (player != null) {
			player.setVolume(audioFocus == AudioFocus.Ducked ? DUCK_VOLUME : 1.0f);
		}
	}

	/** Called by AudioFocusHelper: pauses on loss, lowers the volume while another app may duck. */
	void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			audioFocus = AudioFocus.Focused;
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			audioFocus = AudioFocus.Ducked;
		} else {
			audioFocus = AudioFocus.NoFocus;
			pause(false);
		}
		if (player != null) {
			player.setVolume(audioFocus == AudioFocus.Ducked ? DUCK_VOLUME : 1.0f);
		}
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	// --- hooks

	/** A new sound was loaded: tells the screens its title. */
	protected void onSourceChanged(String sourceId) {
		sendBroadcast(newBroadcast("TRACK_CHANGED"));
		Intent intent = newBroadcast("NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra(P + ".extra.NOW_PLAYING_TEXT", getTitle());
		sendBroadcast(intent);
	}

	/** The position changed by a seek: tells the screens. */
	protected void onTrackProgress(String sourceId, long msec) {
		Intent intent = newBroadcast("POSITION_CHANGED");
		intent.putExtra(P + ".extra.SEEK_POSITION", (int) msec);
		sendBroadcast(intent);
	}

	protected void onPlaybackStarted() {
		// Only a start posts the notification. setState removes it on Paused or Stopped.
		updateNotification(getTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
	}

	/** The notification went with the state (setState). */
	protected void onPlaybackPaused() {
	}

	protected void onPlaybackStopped() {
		stopSelf();
	}

	/** The sound ended: plays the next one as the playlist's repeat mode and order say, or stops. */
	protected void onPlaybackCompleted() {
		advanceAndPlay(Playlist.AdvanceReason.COMPLETED);
	}

	// --- notification

	/** Shows (or updates) the ongoing notification with the given text; a tap opens the app. */
	void updateNotification(String text) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists from API 23. Apps targeting API 31 or later must state mutability.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_play_black_24dp)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(PendingIntent.getActivity(this, 0, launch, flags))
				.setOngoing(true)
				.build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating an existing channel again changes nothing, so this can run on every update.
			// On API 26+ a notification without a channel is not shown.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_LOW));
			// recoverBuilder rebuilds a platform builder from the built notification, so the
			// channel id can be set.
			notification = Notification.Builder.recoverBuilder(this, notification).setChannelId(CHANNEL_ID).build();
		}
		// The same id each time replaces the earlier notification.
		manager.notify(getNotificationId(), notification);
	}

	private void cancelNotification() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getNotificationId());
	}
}
