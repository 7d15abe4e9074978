/*
 * Removes dialog 3 and shows a long toast saying that track info could not be fetched.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.widget.Toast;

final class Audio239576_ShowTrackInfoError implements Runnable
{
private final Audio239576 activity;

Audio239576_ShowTrackInfoError(Audio239576 activity) { this.activity = activity; }

@Override
public final void run()
{
activity.removeDialog(3);

Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
}
}
