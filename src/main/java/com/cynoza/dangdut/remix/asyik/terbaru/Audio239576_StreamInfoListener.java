/*
 * Passes a fetched stream result to showTrackInfo for the item. On error codes -3 or -1 it records
 * the failing url in lastBadHtml; all other codes are ignored.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239576_StreamInfoListener implements Fetcher.DownloadListener
{
private final Audio239576 activity;
private final AudioItem item;

Audio239576_StreamInfoListener(Audio239576 activity, AudioItem item) { this.activity = activity; this.item = item; }

@Override
public final void onFetched(FetchResult result)
{
activity.showTrackInfo(this.item, result);
}

@Override
public final void onError(String url, int status)
{
switch (status)
{
case -3:
case -1:
activity.lastBadHtml = url;
}
}
}
