package com.cynoza.dangdut.remix.asyik.terbaru;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Runnable on the main thread at a fixed interval, e.g. to blink a view while paused.
 */
public class BlinkHelper {

	private static final long INTERVAL_MS = 500L;

	/**
	 * The main looper, so a BlinkHelper made on any thread still runs the action on the main
	 * thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable action;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			action.run();
			// Posted after the action runs, so each tick comes INTERVAL_MS after the last one
			// ends. The first comes INTERVAL_MS after start.
			handler.postDelayed(this, INTERVAL_MS);
		}
	};

	public BlinkHelper(Runnable action) {
		this.action = action;
	}

	/**
	 * Starts blinking; a second call restarts the timer rather than adding another one.
	 */
	public void start() {
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, INTERVAL_MS);
	}

	public void stop() {
		handler.removeCallbacks(tick);
	}
}
