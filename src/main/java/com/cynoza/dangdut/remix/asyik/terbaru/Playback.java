package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.IOException;

/**
 * One sound being played by AudioService: a MediaPlayer and whether it is prepared.
 */
class Playback {

	enum Capability { SEEK_TO }

	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private boolean prepared;

	/**
	 * @param listener Told once the source is prepared.
	 */
	Playback(Context context, final MediaPlayer.OnPreparedListener listener,
			 MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnErrorListener errorListener,
			 MediaPlayer.OnSeekCompleteListener seekListener) {
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// A partial wake lock keeps the CPU running during playback with the screen off. It
		// requires the WAKE_LOCK permission.
		mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		// The flag is set before the caller's listener runs, so isPrepared() is already true
		// inside it.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				listener.onPrepared(mp);
			}
		});
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setOnErrorListener(errorListener);
		mediaPlayer.setOnSeekCompleteListener(seekListener);
	}

	/**
	 * Starts preparing a file path or URL.
	 */
	void open(String pathOrUrl) throws IOException {
		mediaPlayer.setDataSource(pathOrUrl);
		mediaPlayer.prepareAsync();
	}

	/**
	 * Starts preparing an asset; the descriptor is closed here.
	 */
	void open(AssetFileDescriptor afd) throws IOException {
		try {
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		} finally {
			// MediaPlayer lets the descriptor be closed once setDataSource returns, so preparing
			// afterwards still works. The descriptor is also closed when setDataSource throws.
			afd.close();
		}
		mediaPlayer.prepareAsync();
	}

	boolean isPrepared() {
		return prepared;
	}

	/**
	 * A live stream reports no duration and can't seek.
	 */
	boolean supports(Capability capability) {
		return (capability == Capability.SEEK_TO) && prepared && (mediaPlayer.getDuration() > 0);
	}

	void start() {
		mediaPlayer.start();
	}

	void pause() {
		mediaPlayer.pause();
	}

	void seekTo(int ms) {
		mediaPlayer.seekTo(ms);
	}

	int getPosition() {
		// Returns -1 until prepared, because the player's position has no meaning before then.
		return prepared ? mediaPlayer.getCurrentPosition() : -1;
	}

	/**
	 * @return The duration in ms, or -1 while unknown.
	 */
	int getDuration() {
		int duration = prepared ? mediaPlayer.getDuration() : -1;
		// A live stream reports 0 or a negative duration; both become -1.
		return duration > 0 ? duration : -1;
	}

	void setVolume(float volume) {
		mediaPlayer.setVolume(volume, volume);
	}

	void release() {
		// The flag is cleared first so that getPosition() and getDuration() stop reading the
		// released player.
		prepared = false;
		mediaPlayer.release();
	}
}
