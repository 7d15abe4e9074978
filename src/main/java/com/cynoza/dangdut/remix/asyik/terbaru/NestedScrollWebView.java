/*
 * WebView that takes part in nested scrolling as a child, so that a parent such as a collapsing
 * toolbar can take part of each vertical drag. onTouchEvent turns each move into a pre-scroll
 * offer to the parent, a clamped scroll of the WebView itself, and a report of the remainder to
 * the parent. It then feeds the WebView a copy of the event shifted by however far the parent
 * moved this view. The NestedScrollingChild methods forward to childHelper, which must exist
 * before nested scrolling is enabled.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * Nested scroll enabled WebView
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild
{

	public static final String TAG = NestedScrollWebView.class.getSimpleName();

	/**
	 * Reused across moves to receive how far the view shifted in the window during each dispatch.
	 * Index 1 is the vertical value.
	 */
	private final int[] scrollOffset = new int[2];
	private final int[] scrollConsumed = new int[2];
	private int lastTouchY;
	/**
	 * Total vertical shift caused by the parent since ACTION_DOWN. It is added to every copied
	 * event so the WebView sees coordinates that stay consistent while the view itself moves.
	 */
	private int nestedOffsetY;
	private NestedScrollingChildHelper childHelper;

	public NestedScrollWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initChildHelper();
	}

	public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		initChildHelper();
	}

	private void initChildHelper()
	{
		// The helper has to exist first because setNestedScrollingEnabled below forwards to it.
		childHelper = new NestedScrollingChildHelper(this);
		setNestedScrollingEnabled(true);
	}

	/**
	 * Each NestedScrollingChild method from here on simply forwards to childHelper, which tracks
	 * the active parent.
	 */
	@Override
	public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed)
	{
		return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
	}

	@Override
	public boolean dispatchNestedPreFling(float velocityX, float velocityY)
	{
		return childHelper.dispatchNestedPreFling(velocityX, velocityY);
	}

	@Override
	public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow)
	{
		return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
	}

	@Override
	public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow)
	{
		return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
	}

	@Override
	public boolean hasNestedScrollingParent()
	{
		return childHelper.hasNestedScrollingParent();
	}

	@Override
	public boolean isNestedScrollingEnabled()
	{
		return childHelper.isNestedScrollingEnabled();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The copy gets the parent's offsets applied and is recycled once handled.
		MotionEvent copiedEvent = MotionEvent.obtain(event);
		int actionPerformed = event.getActionMasked();

		if(actionPerformed == MotionEvent.ACTION_DOWN)
		{
			// A new gesture starts with no accumulated offset from the parent.
			nestedOffsetY = 0;
		}
		int eventY = (int) event.getY();
		copiedEvent.offsetLocation(0, nestedOffsetY);

		boolean result = false;

		switch(actionPerformed)
		{
		case MotionEvent.ACTION_DOWN:
			lastTouchY = eventY;
			startNestedScroll(View.SCROLL_AXIS_VERTICAL);
			// The original event is used here. Its copy would be identical because nestedOffsetY
			// was just reset to 0.
			result = super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive value means the finger moved up, which is a request to scroll content
			// down.
			int touchDeltaY = lastTouchY - eventY;
			int deltaY = touchDeltaY;

			// The parent gets first claim on the drag. Whatever it consumes is taken off deltaY,
			// and the copy is shifted by how far the view moved.
			if(dispatchNestedPreScroll(0, touchDeltaY, scrollConsumed, scrollOffset))
			{
				deltaY -= scrollConsumed[1];
				copiedEvent.offsetLocation(0, scrollOffset[1]);
				nestedOffsetY += scrollOffset[1];
			}
			int oldScrollY = getScrollY();
			lastTouchY = eventY - scrollOffset[1];
			// scrollY cannot go below 0. For example, with scrollY 10 and deltaY -25, newScrollY
			// is 0, dyConsumed is -10 and dyUnconsumed is -15, and the -15 is offered to the
			// parent.
			int newScrollY = Math.max(0, oldScrollY + deltaY);
			int dyConsumed = newScrollY - oldScrollY;
			int dyUnconsumed = deltaY - dyConsumed;

			if(dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset))
			{
				lastTouchY -= scrollOffset[1];
				copiedEvent.offsetLocation(0, scrollOffset[1]);
				nestedOffsetY += scrollOffset[1];
			}
			result = super.onTouchEvent(copiedEvent);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_CANCEL:
			// Lifting a finger, adding a pointer or cancelling ends the nested scroll before the
			// WebView handles the event.
			stopNestedScroll();
			result = super.onTouchEvent(copiedEvent);
			break;
		// Other actions are not passed to the WebView, and false is returned.
		default:
			break;
		}
		// The copy came from MotionEvent.obtain, so it is returned to the pool on every path,
		// including default.
		copiedEvent.recycle();
		return result;
	}

	@Override
	public void setNestedScrollingEnabled(boolean enabled)
	{
		childHelper.setNestedScrollingEnabled(enabled);
	}

	@Override
	public boolean startNestedScroll(int axes)
	{
		return childHelper.startNestedScroll(axes);
	}

	@Override
	public void stopNestedScroll()
	{
		childHelper.stopNestedScroll();
	}
}
