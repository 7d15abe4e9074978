/*
 * Runnable that removes dialog 3 from the activity and shows the unable_to_get_track_info string
 * as a long toast.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.widget.Toast;

final class Audio239569_ShowTrackInfoError
    implements Runnable {

    final Audio239569 activity;

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audio239569_ShowTrackInfoError(Audio239569 activity) {
        this.activity = activity;
    }
}
