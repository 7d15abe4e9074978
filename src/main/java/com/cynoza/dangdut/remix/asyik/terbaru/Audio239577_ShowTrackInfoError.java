/*
 * Runnable that removes dialog 3 from the outer activity and shows a long toast saying the track
 * info could not be obtained.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.widget.Toast;

final class Audio239577_ShowTrackInfoError implements Runnable {
    final Audio239577 outer;

    Audio239577_ShowTrackInfoError(Audio239577 ctx) {
        this.outer = ctx;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
