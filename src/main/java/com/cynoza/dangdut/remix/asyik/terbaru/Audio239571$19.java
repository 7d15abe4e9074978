package com.cynoza.dangdut.remix.asyik.terbaru;

import android.widget.Toast;

/**
 * Failure path: closes progress dialog 3 and reports the error briefly.
 */
final class Audio239571$19 implements Runnable {
	final Audio239571 outer;

	Audio239571$19(Audio239571 audio239571) {
	outer = audio239571;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		// Duration 1 equals Toast.LENGTH_LONG.
		Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
	}
}
