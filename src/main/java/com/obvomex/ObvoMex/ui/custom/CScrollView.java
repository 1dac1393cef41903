package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The Class CScrollView.
 */
public class CScrollView extends ScrollView {

	/**
	 * This property is used to prevent scrolling.
	 */
	private boolean mScrollable = true;

	/* (non-Javadoc)
	 * @see android.widget.ScrollView#ScrollView(android.content.Context)
	 */
	public CScrollView(Context context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see android.widget.ScrollView#ScrollView(android.content.Context, android.util.AttributeSet)
	 */
	public CScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* (non-Javadoc)
	 * @see android.widget.ScrollView#ScrollView(android.content.Context, android.util.AttributeSet, int)
	 */
	public CScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the scroll enabled.
	 *
	 * @param enabled the new scroll enabled
	 */
	public void setScrollEnabled(boolean enabled) {
		// Takes effect from the next ACTION_DOWN and the next intercept check.
		mScrollable = enabled;
	}

	/**
	 * Checks if is scroll enabled.
	 *
	 * @return true, if is scroll enabled
	 */
	public boolean isScrollEnabled() {
		return mScrollable;
	}

	/* (non-Javadoc)
	 * @see android.widget.ScrollView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false on ACTION_DOWN declines the gesture, so the rest of it is not delivered
		// here. All other actions go to the ScrollView. Disabling scrolling mid-drag therefore
		// does not stop a drag that has already started.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// if we can scroll pass the event to the superclass
			return mScrollable ? super.onTouchEvent(ev) : mScrollable;
		default:
			return super.onTouchEvent(ev);
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.ScrollView#onInterceptTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Don't do anything with intercepted touch events if
		// we are not scrollable
		return mScrollable ? super.onInterceptTouchEvent(ev) : false;
	}
}
