/*
 * Shows two tabs, all orders and orders awaiting evaluation, each backed by a BasePager whose root
 * view becomes one page of a CustomViewPager. initData builds both pagers and looks up the tab
 * views. onResume attaches a fresh adapter, highlights the left tab, selects page 0 and loads the
 * order data, so the screen returns to the first tab every time it resumes. Tapping a tab
 * recolours both tabs and switches page without animation; a page change reported by the pager
 * resets the RefreshUtils flags and reloads that page. onStop cancels the requests tagged
 * "USER_ORDER" and "USER_NOT_COMMENT_ORDER".
 */
package com.daltedor.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedor.activity.MenuActivity;
import com.daltedor.activity.R;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseFragment;
import com.daltedor.base.BasePager;
import com.daltedor.pager.EvaluationPager;
import com.daltedor.pager.OrderPager;
import com.daltedor.utils.RefreshUtils;
import com.daltedor.view.CustomViewPager;
import com.daltedor.view.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 *
 */
public class MyOrderFragment extends BaseFragment implements View.OnClickListener,
		LazyViewPager.OnPageChangeListener {
	private LinearLayout mMy_order_left;
	private LinearLayout mMy_order_right;
	private TextView mMy_order_text_left;
	private TextView mMy_order_text_right;
	private View mMy_order_view_left;
	private View mMy_order_view_right;
	/**
	 * Index 0 is the order pager and index 1 the evaluation pager; onClick and onPageSelected both
	 * depend on that order.
	 */
	private List<BasePager> pagerlist;
	private View view;
	private int what;
	/**
	 * Looked up in onResume rather than initData, so it stays null until the first resume.
	 */
	private CustomViewPager mCustomViewPager;
	private ArrayMap<String, String> mArrayMap;
	private OrderPager mOrderPager;
	private EvaluationPager mEvaluationPager;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_myorder, null);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		pagerlist = new ArrayList<BasePager>();
		setTitle("我的订单");
		mOrderPager = new OrderPager(context);
		mEvaluationPager = new EvaluationPager(context);
		pagerlist.add(mOrderPager);
		pagerlist.add(mEvaluationPager);
		mMy_order_left = (LinearLayout) view
				.findViewById(R.id.fragemnt_myorder_all_oreder);
		mMy_order_right = (LinearLayout) view
				.findViewById(R.id.fragment_myorder_evaluation);
		mMy_order_text_left = (TextView) view.findViewById(R.id.all_order);
		mMy_order_text_right = (TextView) view.findViewById(R.id.not_evaluation);
		mMy_order_view_left = (View) view.findViewById(R.id.all_order_left);
		mMy_order_view_right = (View) view.findViewById(R.id.not_evaluation_right);
		mMy_order_left.setOnClickListener(this);
		mMy_order_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragemnt_myorder_all_oreder:
			// The chosen tab gets the highlight colour on both its text and its underline, and the
			// other tab goes back to black text and a grey underline.
			mMy_order_text_left.setTextColor(Color.parseColor("#03a9f4"));
			mMy_order_view_left.setBackgroundColor(Color.parseColor("#03a9f4"));
			mMy_order_text_right.setTextColor(Color.BLACK);
			mMy_order_view_right.setBackgroundColor(Color.parseColor("#cccccc"));
			// Passing false switches the page without the scroll animation.
			mCustomViewPager.setCurrentItem(0,false);
			break;
		case R.id.fragment_myorder_evaluation:
			mMy_order_text_left.setTextColor(Color.BLACK);
			mMy_order_view_left.setBackgroundColor(Color.parseColor("#cccccc"));
			mMy_order_text_right.setTextColor(Color.parseColor("#03a9f4"));
			mMy_order_view_right.setBackgroundColor(Color.parseColor("#03a9f4"));
			mCustomViewPager.setCurrentItem(1,false);
			break;
		}

	}

	@Override
	public void onResume() {
		mCustomViewPager = (CustomViewPager) view
				.findViewById(R.id.myorder_customviewpager);
		// A new adapter on every resume rebuilds both pages from pagerlist.
		mCustomViewPager.setAdapter(new MypagerAdapter(context, pagerlist));
		mMy_order_text_left.setTextColor(Color.parseColor("#03a9f4"));
		mMy_order_view_left.setBackgroundColor(Color.parseColor("#03a9f4"));
		mMy_order_text_right.setTextColor(Color.BLACK);
		mMy_order_view_right.setBackgroundColor(Color.parseColor("#cccccc"));
		mCustomViewPager.setCurrentItem(0,false);
		// The first page is loaded directly here, because page 0 is selected before the page
		// listener is registered on the next line, so onPageSelected does not run for it.
		mOrderPager.getData();
		mCustomViewPager.setOnPageChangeListener(this);
		((MenuActivity)context).setHeadRight(null, 0,false);
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();
		// Cancels any pending order requests by the same tags they were sent with, once the screen
		// is no longer visible.
		MyApplication.getHttpVolley().cancelAll("USER_ORDER");
		MyApplication.getHttpVolley().cancelAll("USER_NOT_COMMENT_ORDER");
	}
	/**
	 * Each page is its BasePager's root view: it is added to the container when needed and
	 * returned as the page key, which isViewFromObject matches by identity.
	 */
	private class MypagerAdapter extends PagerAdapter {
		private Context context;
		private List<BasePager> pagerlist;

		public MypagerAdapter(Context context, List<BasePager> pagerlist) {
			this.context = context;
			this.pagerlist = pagerlist;
		}

		@Override
		public int getCount() {
			return pagerlist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With only two pagers this condition is false, so pages stay attached once added; the
			// try in instantiateItem catches the exception raised when a view that already has a
			// parent is added again.
			if (pagerlist.size() > 3)
				container.removeView((View) object);
		}

		public Object instantiateItem(ViewGroup container, int position) {
			try {
				container.addView(pagerlist.get(position).getRootView());
			} catch (Exception e) {

			}
			return pagerlist.get(position).getRootView();
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Both RefreshUtils flags are set to false before each reload triggered by a page change.
		RefreshUtils.getIntence().setIsJiaZai(false);
		RefreshUtils.getIntence().setIsRdfresh(false);
		// Every page selection fetches that page's data again, so switching tabs always reloads
		// its list.
		if (position == 0) {
			mOrderPager.getData();
		} else if (position == 1) {
			mEvaluationPager.getData();
		}
	}
}
