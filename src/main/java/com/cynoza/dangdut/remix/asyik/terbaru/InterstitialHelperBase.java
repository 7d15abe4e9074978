/*
 * Base class for interstitial ad helpers that run a caller's action around showing an ad. show()
 * stores the action, asks the subclass to prepare the ad, and runs the action before the ad, after
 * it, or when the subclass later calls finishLoading() or finishAndStop(), depending on the
 * AdState value from getState(). Each of these paths reports to
 * AdManager.onInterstitialFinished(). Separately, one static receiver shared by all instances
 * listens for playback state broadcasts and, once awaitingPausedItem is set, stores the item from
 * the next Paused broadcast in pausedItem.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class InterstitialHelperBase {

    /**
     * Filled in by the receiver from the CURRENT_ITEM extra of a Paused broadcast, but only while
     * awaitingPausedItem is true.
     */
    static AudioItem pausedItem;
    /**
     * Set to arm the capture. The receiver clears it after one capture, so later Paused broadcasts
     * do not overwrite pausedItem.
     */
    static boolean awaitingPausedItem;

    static boolean wasPlaying;
    static Context appContext;
    boolean active = true;

    /**
     * The one receiver shared across all helpers. A null value means it is not currently
     * registered.
     */
    private static AudioServiceReceiver stateReceiver;
    private Runnable pendingAction;

    /**
     * Calling this again while already registered does nothing, so the receiver is never
     * registered twice.
     */
    static void registerStateReceiver(Context context) {
        if (stateReceiver == null) {
            IntentFilter filter = new IntentFilter("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.STATE_CHANGED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            stateReceiver = new AudioServiceReceiver();
            context.registerReceiver(stateReceiver, filter);
        }
    }
    /**
     * The reference is cleared even when unregistering throws, so the next registerStateReceiver
     * call creates and registers a fresh receiver.
     */
    static void unregisterStateReceiver(Context context) {
        if (stateReceiver != null) {
            try {
                context.unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException e) {
                //Just in case the unRegisterReceiver is being called before having been registered
                new StringBuilder("IllegalArgumentException calling unRegisterReceiver: ").append(e.getMessage());
                e.printStackTrace();
            }

            stateReceiver = null;
        }
    }

    /**
     * Clearing the action after it runs means it runs at most once per show() call, even if
     * several finish paths are reached.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected abstract int getState();

    protected abstract boolean canShow(Activity activity);
    protected abstract void resetAd();
    protected abstract boolean prepareAd(Activity activity);
    protected abstract boolean isReady();
    protected void onHidden() {
    }

    /**
     * Returns what prepareAd returned. With RUN_BEFORE_SHOW the action runs first and the ad is
     * still prepared. Otherwise the action waits for a finish call unless no ad will be shown or
     * the state is RUN_AFTER_SHOW.
     */
    public final boolean show(Activity activity, Runnable action) {
        pendingAction = action;

        if (getState() == AdState.RUN_BEFORE_SHOW) {
            runPendingAction();
            AdManager.onInterstitialFinished();

        }

        boolean dismissAd = prepareAd(activity);

        if (!dismissAd || getState() == AdState.RUN_AFTER_SHOW) {
            //Nothing will be shown, or the action should not wait for the ad
            runPendingAction();
            AdManager.onInterstitialFinished();
        }

        return dismissAd;
    }
    /**
     * Called by subclasses when loading ends. It runs the pending action only for
     * RUN_ON_LOADING_FINISHED or RUN_ON_ANY_FINISH, but always notifies AdManager.
     */
    protected final void finishLoading() {
        if (getState() == AdState.RUN_ON_LOADING_FINISHED || getState() == AdState.RUN_ON_ANY_FINISH) {
            runPendingAction();
        }

        AdManager.onInterstitialFinished();
    }

    /**
     * Called by subclasses when the ad flow stops. It runs the pending action only for
     * RUN_ON_ANY_FINISH, but always notifies AdManager.
     */
    protected final void finishAndStop() {
        if (getState() == AdState.RUN_ON_ANY_FINISH) {
            runPendingAction();
        }

        AdManager.onInterstitialFinished();
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                if ("com.cynoza.dangdut.remix.asyik.terbaru.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.STATE");
                    // valueOf throws if the STATE extra is missing or is not the exact name of a
                    // PlaybackState constant.
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                    switch (state) {
                        case Paused:
                            if (awaitingPausedItem) {
                                pausedItem = (AudioItem) intent.getParcelableExtra("com.cynoza.dangdut.remix.asyik.terbaru.extra.CURRENT_ITEM");
                                awaitingPausedItem = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
