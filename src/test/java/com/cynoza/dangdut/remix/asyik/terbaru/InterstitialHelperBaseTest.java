/*
 * Uses a stub InterstitialHelperBase whose state is fixed at RUN_ON_LOADING_FINISHED and whose ad
 * is never ready. It checks that show accepts the action but defers it until finishLoading, and
 * that a second finishLoading does not run it again.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

	@Test
	public void actionWaitsForTheAdToLoadThenRunsOnce() {
		// A one-element array lets the anonymous Runnable count its runs, because captured locals
		// must be final.
		final int[] runs = new int[1];
		InterstitialHelperBase helper = new InterstitialHelperBase() {
			@Override
			protected int getState() {
				return AdState.RUN_ON_LOADING_FINISHED;
			}

			@Override
			protected boolean canShow(Activity activity) {
				return true;
			}

			@Override
			protected void resetAd() {
			}

			@Override
			protected boolean prepareAd(Activity activity) {
				return true;
			}

			@Override
			protected boolean isReady() {
				return false;
			}
		};
		// A null activity is enough here because the stubbed canShow and prepareAd never use it.
		assertTrue(helper.show(null, new Runnable() {
			@Override
			public void run() {
				runs[0]++;
			}
		}));
		assertEquals(0, runs[0]);
		helper.finishLoading();
		helper.finishLoading();
		assertEquals(1, runs[0]);
	}
}
