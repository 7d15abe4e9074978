/*
 * Download callbacks for one AudioItem. A successful fetch is passed with the item to the
 * activity's showTrackInfo; errors only record the returned HTML.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239579_StreamInfoListener implements Fetcher.DownloadListener
{
    final Audio239579 activity;
    final AudioItem item;

    Audio239579_StreamInfoListener(Audio239579 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onFetched(FetchResult fetchResult)
    {
        activity.showTrackInfo(item, fetchResult);
    }

    @Override
    public final void onError(String html, int errorCode)
    {
        // Only codes -1 and -3 store the HTML. For -2, 0 and any other code, lastFailedHtml is
        // left unchanged.
        switch (errorCode) {
            case -2:
            case 0:
            default:
                break;
            case -1:
            case -3:
                activity.lastFailedHtml = html;
                break;
        }
    }
}
