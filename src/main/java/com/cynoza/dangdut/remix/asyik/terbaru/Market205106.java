/*
 * Opens the store page named by the Market205106_sublink string resource. It picks the Amazon app
 * store, another store, or Google Play based on MarketLinks checks, then builds an app URI and a
 * web URL and hands both to MarketLinks.openLink.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.Context;
import android.widget.Toast;

public class Market205106 {

    public void runIntent(Context context) {
    	
        String marketLink = context.getApplicationContext().getResources().getString(R.string.Market205106_sublink);

        if (MarketLinks.isAmazonStore()) {
            //Try to open amzn: first
            String packageName = MarketLinks.extractPackageName(marketLink);

            // An empty package name leaves no Amazon link to build, so a short toast is shown
            // instead.
            if (packageName.length() > 0) {
                String uri = "amzn://apps/" + packageName;
                String webLink = "http://www.amazon.com/gp/mas/dl/" + packageName;

                MarketLinks.openLink(context, uri, webLink);
            }
            else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
        else if (MarketLinks.isOtherStore()) {
            String uri = MarketLinks.getStoreLink(context, marketLink);

            // When the other store gives a null or empty link, nothing is opened and no message is
            // shown.
            if (uri != null && !uri.equals("")) {
                MarketLinks.openLink(context, uri, uri);
            }
        }
        else {
            String uri = "market://" + marketLink;
            String webLink;

            if (marketLink.startsWith("details?") || marketLink.startsWith("developer?")) {
                webLink = "http://play.google.com/store/apps/" + marketLink;
            }
            else if (marketLink.startsWith("dev?")) {
                webLink = "https://play.google.com/store/apps/" + marketLink;
            }
            else {
                webLink = "http://play.google.com/store/" + marketLink;
            }

            MarketLinks.openLink(context, uri, webLink);
        }
    }
}
