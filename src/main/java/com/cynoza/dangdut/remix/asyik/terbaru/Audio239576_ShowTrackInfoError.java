package com.cynoza.dangdut.remix.asyik.terbaru;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class Audio239576_ShowTrackInfoError implements Runnable
{
private final Audio239576 activity;

Audio239576_ShowTrackInfoError(Audio239576 activity) { this.activity = activity; }

@Override
public final void run()
{
activity.removeDialog(3);

// A duration of 1 is Toast.LENGTH_LONG.
Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
}
}
