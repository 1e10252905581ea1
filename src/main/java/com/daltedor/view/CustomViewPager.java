/*
 * Both touch methods return false, so the pager never takes a gesture from its children nor
 * handles one itself. Pages change through code such as setCurrentItem.
 */
package com.daltedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that only its tabs turn: it ignores swipes, so the tabs' highlight stays in step.
 */
public class CustomViewPager extends LazyViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
