/*
 * Closes dialog 3 on the activity and shows a long toast with the unable_to_get_track_info string.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.widget.Toast;

final class Audio239579_ShowTrackInfoError implements Runnable
{
    final Audio239579 activity;

    Audio239579_ShowTrackInfoError(Audio239579 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
