package com.cynoza.dangdut.remix.asyik.terbaru;

/**
 * Part of the ad stand-in (the ad service is not rebuilt): when an interstitial helper runs its
 * pending action, as returned by its getState().
 */
public final class AdState {

	/**
	 * The four values run from 0 to 3; the shown code gives them no other meaning.
	 */
	static final int RUN_BEFORE_SHOW = 0;
	static final int RUN_AFTER_SHOW = 1;
	static final int RUN_ON_LOADING_FINISHED = 2;
	static final int RUN_ON_ANY_FINISH = 3;
}
