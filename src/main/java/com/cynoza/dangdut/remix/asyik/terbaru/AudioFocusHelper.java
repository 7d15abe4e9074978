package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks for and gives up audio focus for AudioService and tells it of focus changes.
 */
class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	private final AudioManager audioManager;
	private final AudioService service;

	AudioFocusHelper(Context context, AudioService service) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.service = service;
	}

	/**
	 * @return true if the focus was granted.
	 */
	boolean requestFocus(int streamType) {
		// AUDIOFOCUS_GAIN asks for focus with no set end. This helper is the listener, so every
		// focus change reaches the service's onAudioFocusChange.
		return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	void abandonFocus() {
		// Abandoning must name the same listener that asked, which is why one helper both asks and
		// listens.
		audioManager.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		service.onAudioFocusChange(focusChange);
	}
}
