package com.cynoza.dangdut.remix.asyik.terbaru;

import android.os.AsyncTask;

/**
 * Common supertype of the track-info tasks: {@link Fetcher} (a live stream's status),
 * {@link AssetInfoTask} and {@link RemoteInfoTask} (a file's tags). The screens keep the running
 * task in one field to cancel it; a cancelled task calls no listener.
 */
public abstract class TrackInfoTask<P> extends AsyncTask<P, Void, Object> {
}
