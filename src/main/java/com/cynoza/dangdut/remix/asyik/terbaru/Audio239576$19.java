package com.cynoza.dangdut.remix.asyik.terbaru;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class Audio239576$19 implements Runnable
{
private final Audio239576 activity;

Audio239576$19(Audio239576 this$0) { this.activity = this$0; }

@Override
public final void run()
{
activity.removeDialog(3);

// A duration of 1 is Toast.LENGTH_LONG.
Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
}
}
