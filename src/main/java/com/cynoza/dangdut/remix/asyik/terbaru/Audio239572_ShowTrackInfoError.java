/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.widget.Toast;

final class Audio239572_ShowTrackInfoError implements Runnable {
	final Audio239572 activity;
	
	Audio239572_ShowTrackInfoError(final Audio239572 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
	    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
