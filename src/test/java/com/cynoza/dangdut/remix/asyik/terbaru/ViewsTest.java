/*
 * Exercises the app's custom views one at a time on a plain activity: aspect sizing against an
 * ancestor cap, state-driven tinting, a panel that fades out, a WebView taking part in nested
 * scrolling, and a layout that records texture limits once. Each test builds its view from a
 * synthetic attribute set. It drives the view by a measure pass, a state change, the looper clock,
 * touch events or a draw call, then reads back what the view measured, filtered or handed to its
 * parent.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/**
	 * A fresh plain activity per test instance supplies the context and, where a test needs one, a
	 * window whose root ends ancestor searches.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void aspectImageFitsInsideTheAncestorCap() {
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.aspectAdjust, "width|height")
				.addAttribute(R.attr.aspectAncestor, "@id/podcast_pref_content")
				.addAttribute(R.attr.aspectWidthRatio, "0.5")
				.addAttribute(R.attr.aspectHeightRatio, "0.5")
				.build();
		// The ancestor is never measured, so the 400x400 that the cap halves can only come from
		// these layout params.
		FrameLayout ancestor = new FrameLayout(activity);
		ancestor.setId(R.id.podcast_pref_content);
		ancestor.setLayoutParams(new ViewGroup.LayoutParams(400, 400));
		AspectRatioImageView image = new AspectRatioImageView(activity, attrs);
		ancestor.addView(image);
		ShapeDrawable drawable = new ShapeDrawable();
		drawable.setIntrinsicWidth(200);
		drawable.setIntrinsicHeight(100);
		image.setImageDrawable(drawable);

		// 300x300 offered, capped to 200x200 by half the ancestor: the 2:1 image gets 200x100.
		image.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		assertEquals(200, image.getMeasuredWidth());
		assertEquals(100, image.getMeasuredHeight());

		// With no ancestor of that id the walk ends at the window's root, and no cap applies: 300x150.
		ancestor.removeView(image);
		// As the content view, the image hangs under the window's own frames, none of which
		// carries that id.
		activity.setContentView(image);
		image.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		assertEquals(300, image.getMeasuredWidth());
		assertEquals(150, image.getMeasuredHeight());
	}

	@Test
	public void tintFollowsTheColourStateList() {
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.tintColor, "@android:color/primary_text_light").build();
		TintableImageView image = new TintableImageView(activity, attrs);
		ColorStateList colours = activity.getResources().getColorStateList(android.R.color.primary_text_light, null);

		image.setEnabled(false);
		// The drawable state read after disabling is what the list maps to its disabled colour;
		// the filter must be that colour in SRC_IN mode.
		int disabled = colours.getColorForState(image.getDrawableState(), 0);
		assertEquals(new PorterDuffColorFilter(disabled, PorterDuff.Mode.SRC_IN), image.getColorFilter());
		image.setEnabled(true);
		// Re-enabling must change the filter, so it follows each state change rather than being
		// set once at construction.
		assertNotEquals(new PorterDuffColorFilter(disabled, PorterDuff.Mode.SRC_IN), image.getColorFilter());
	}

	@Test
	public void panelIsGoneOnceItsFadeEnds() {
		SlidingPanel panel = new SlidingPanel(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.fadeDuration, "100").build());
		activity.setContentView(panel);
		panel.hide();
		// The fade has only begun, so the panel stays visible until it ends.
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Advancing the clock by the full 100 ms and then drawing gives the fade a frame past its
		// end, after which the panel must be GONE.
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		panel.getRootView().draw(new Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)));
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void pullingDownAtTheTopGoesToTheParent() {
		final int[] unconsumed = new int[1];
		final boolean[] stopped = new boolean[1];
		FrameLayout parent = new FrameLayout(activity) {
			@Override
			public boolean onStartNestedScroll(View child, View target, int axes) {
				return true;
			}

			@Override
			public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
				unconsumed[0] += dyUnconsumed;
			}

			@Override
			public void onStopNestedScroll(View child) {
				stopped[0] = true;
			}
		};
		NestedScrollWebView web = new NestedScrollWebView(activity, Robolectric.buildAttributeSet().build());
		parent.addView(web);

		assertTrue(web.isNestedScrollingEnabled());
		web.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 500));
		assertTrue(web.hasNestedScrollingParent());
		// The finger moves down 20px, a scroll delta of 500 - 520 = -20; the WebView is already at
		// its top and can't use it, so all of it reaches the parent as unconsumed.
		web.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 520));
		assertEquals(-20, unconsumed[0]);
		web.onTouchEvent(touch(MotionEvent.ACTION_UP, 520));
		// Lifting the finger ends the nested scroll and drops the parent.
		assertTrue(stopped[0]);
		assertFalse(web.hasNestedScrollingParent());
	}

	@Test
	@Config(shadows = TouchRecordingWebView.class)
	public void movesReachTheWebViewShiftedByTheParentsOffset() {
		FrameLayout parent = new FrameLayout(activity) {
			@Override
			public boolean onStartNestedScroll(View child, View target, int axes) {
				return true;
			}

			@Override
			public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
				// The parent takes the first 20px and moves the WebView up by as much.
				if (target.getTop() == 0) {
					consumed[1] = dy;
					target.offsetTopAndBottom(-dy);
				}
			}
		};
		NestedScrollWebView web = new NestedScrollWebView(activity, Robolectric.buildAttributeSet().build());
		parent.addView(web);
		activity.setContentView(parent);

		web.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 500));
		// The move from 500 to 480 gives dy 20, which the parent consumes whole while the
		// WebView's top is 0, leaving the top at -20. Later moves find the top off 0 and are not
		// consumed.
		web.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 480));
		MotionEvent move = touch(MotionEvent.ACTION_MOVE, 460);
		web.onTouchEvent(move);
		// The caller's event is left alone; the WebView gets it shifted by the parent's 20px.
		assertEquals(460, move.getY(), 0);
		// The recorded 440 is 460 less the 20px the parent moved the WebView.
		assertEquals(440, ((TouchRecordingWebView) Shadow.extract(web)).lastY, 0);
	}

	@Test
	public void textureLimitsAreReadOnce() {
		MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(activity, Robolectric.buildAttributeSet().build());
		Canvas gpu = new Canvas() {
			@Override
			public boolean isHardwareAccelerated() {
				return true;
			}

			@Override
			public int getMaximumBitmapWidth() {
				return 4096;
			}

			@Override
			public int getMaximumBitmapHeight() {
				return 2048;
			}
		};
		// The layout starts out drawing. One hardware-accelerated draw stores 4096 by 2048 in
		// TextureLimits' static fields and turns drawing off, so the limits are read only once.
		assertFalse(layout.willNotDraw());
		layout.onDraw(gpu);
		assertEquals(4096, TextureLimits.maxWidth);
		assertEquals(2048, TextureLimits.maxHeight);
		assertTrue(layout.willNotDraw());
	}

	/** Records where the last event handed to the WebView itself was. */
	@Implements(WebView.class)
	public static class TouchRecordingWebView extends ShadowWebView {
		/**
		 * Y of the last event that reached WebView.onTouchEvent; 0 until one does.
		 */
		float lastY;

		@Filter
		@Override
		protected void onTouchEvent(MotionEvent event) {
			lastY = event.getY();
		}
	}

	private static MotionEvent touch(int action, float y) {
		// Down time and event time are both now and x is fixed at 100, so only the action and y
		// vary between events.
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 100, y, 0);
	}
}
