/*
 * A plain ViewPager whose nested listener interface adds nothing, so an implementation of it is an
 * ordinary ViewPager.OnPageChangeListener.
 */
package com.daltedor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the order lists, with its own name for the page listener.
 */
public class LazyViewPager extends ViewPager {

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
