/*
 * Works on a list of Views: each item is cast to View, so any other element type fails when its
 * page is built. Every page number with the same remainder gets the same View object.
 */
package com.daltedor.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Endless picture carousel: page n shows view n % size. With one view or none there is nothing to
 * turn, so the count is the size itself.
 */
public class MyPagerAdapter<T> extends PagerAdapter {
	private Context context;
	private List<T> mList;

	public MyPagerAdapter(Context context, List<T> mList) {
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size() > 1 ? Integer.MAX_VALUE : mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Views are detached only when there are more than three. Otherwise they stay attached,
		// and the parent check in instantiateItem stops a second addView of the same view.
		if (mList.size() > 3)
			container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = (View) mList.get(position % mList.size());
		// With three views or fewer the same view is asked for at two positions.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}
}
