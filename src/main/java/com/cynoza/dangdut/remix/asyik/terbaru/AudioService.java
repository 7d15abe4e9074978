package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the items of a playlist (written in full on branch playback).
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener {

	public enum PlaybackState { Playing, Paused, Preparing, Stopped }

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder<>(this);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.start();
	}
}
