/*
 * Extends AudioService to play soundboard sounds, routing each incoming intent by its action
 * string to the inherited playback methods. It reports fixed action names, a service type of 1 and
 * a notification id of 2 to the base class. It leaves the track-progress, source-change and
 * playback-event callbacks empty. Once the media player is prepared, it marks playback as playing,
 * updates the notification and starts playback.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * A service that extends {@link AudioService} to play the sounds of the soundboard.
 */
public class SoundboardService extends AudioService
{
    @Override
    public IBinder onBind(Intent intent) {
        // A new ServiceBinder wrapping this service is returned on every bind.
        return new ServiceBinder<>(this);
    }

    @Override
    protected final void onTrackProgress(String sourceId, long msec) {
        // we can ignore this
    }

    /**
     * Seeks back to the start if a sound is playing and seeking is supported,
     * then handles the play intent.
     * @param intent The play intent.
     */
    @Override
    final void playFromStart(Intent intent) {
        // The player is rewound to 0 only when the state is Playing, a player exists and it
        // reports SEEK_TO. Only then is a sound that is already playing moved back to its start
        // before the base class handles the intent.
        if (state == PlaybackState.Playing) {
            if (player != null) {
                if (player.supports(Playback.Capability.SEEK_TO)) {
                    player.seekTo(0);
                }
            }
        }
        super.playFromStart(intent);
    }

    @Override
    protected final void onSourceChanged(String sourceId) {
        // we can ignore this
    }

    @Override
    final int getServiceType() {
        return 1;
    }

    @Override
    final int getNotificationId() {
        return 2;
    }

    @Override
    public final String getPlayAction() {
        return "com.cynoza.dangdut.remix.asyik.terbaru.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.cynoza.dangdut.remix.asyik.terbaru.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.cynoza.dangdut.remix.asyik.terbaru.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.cynoza.dangdut.remix.asyik.terbaru.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.cynoza.dangdut.remix.asyik.terbaru.soundboard.action.REWIND";
    }

    /**
     * Stop, pause, start and completion events need no extra handling for the soundboard.
     */
    @Override
    protected final void onPlaybackStopped() { /* NOP */ }

    @Override
    protected final void onPlaybackPaused() { /* NOP */ }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The state is set to Playing before the notification and playback start. The notification
        // text is the title followed by the localized playing string in parentheses.
        setState(PlaybackState.Playing);
        updateNotification(getTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        startPlayback();
    }


    @Override
    protected final void onPlaybackStarted() { /* NOP */ }

    @Override
    protected final void onPlaybackCompleted() { /* NOP */ }

    @Override
    final void refreshState() {
        // Focus is requested only when it is not already held. If the helper is null or refuses
        // the request, audioFocus stays unchanged.
        if (audioFocus != AudioService.AudioFocus.Focused) {
            if (audioFocusHelper != null && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
                audioFocus = AudioService.AudioFocus.Focused;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored, and any action not matched below does nothing.
        if (intent != null) {
            String action = intent.getAction();

            // start playback
            if ("com.cynoza.dangdut.remix.asyik.terbaru.soundboard.action.PLAY".equals(action)) {
                playFromStart(intent);
            }

            // pause
            else if ("com.cynoza.dangdut.remix.asyik.terbaru.soundboard.action.PAUSE".equals(action)) {
                pause(true);
            }

            // skip
            else if ("com.cynoza.dangdut.remix.asyik.terbaru.soundboard.action.SKIP".equals(action)) {
                skip();
            }

            // stop
            else if ("com.cynoza.dangdut.remix.asyik.terbaru.soundboard.action.STOP".equals(action)) {
                stop();
            }

            // rewind
            else if ("com.cynoza.dangdut.remix.asyik.terbaru.soundboard.action.REWIND".equals(action)) {
                rewind();
            }

            // play from a url
            else if ("com.cynoza.dangdut.remix.asyik.terbaru.soundboard.action.URL".equals(action)) {
                playUrl(intent);
            }

            // pause only if something is playing
            else if ("com.cynoza.dangdut.remix.asyik.terbaru.soundboard.action.PAUSE_IF_PLAYING"
                    .equals(action)) {
                pauseIfPlaying();
            }

            // play only if something is paused
            else if ("com.cynoza.dangdut.remix.asyik.terbaru.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
                playIfPaused(intent);
            }
        }

        // START_NOT_STICKY tells the system not to recreate the service after it is killed unless
        // start intents are still pending.
        return START_NOT_STICKY;
    }

}
