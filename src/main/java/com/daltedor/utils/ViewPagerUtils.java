/*
 * Singleton image carousel. setData records the container view, context and image list, then
 * initView rebuilds everything. It finds the pager and dot row, makes one Glide-loaded ImageView
 * per image, and adds a dot per image when there is more than one. It then starts the pager at a
 * large index so paging forward can keep going. The Handler advances one page after 3 s and then
 * every 5 s while isRunning is true. onPageSelected maps the page index modulo the image count to
 * move the enabled dot. Only one carousel is bound at a time; a later setData rebinds this
 * instance.
 */
package com.daltedor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.bumptech.glide.Glide;
import com.daltedor.activity.R;
import com.daltedor.info.SingleInfo.imgs;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *自动滚动 ViewPager工具类
 * 
 */

public class ViewPagerUtils implements OnPageChangeListener{
	// Fragment使用的view
	private View view;
	// 查找控件
	private ViewPager viewPager;
	private LinearLayout mPointGroup;
	/**
	 * Cast to Activity for view lookup and for Glide, so it must be an Activity.
	 */
	private Context context;
	// 要显示的图片
	private List<imgs> mImgsrcs;
	/**
	 * Holds the most recently built dot and is used only while building.
	 */
	private ImageView Point;
	/**
	 * Index of the currently enabled dot. It is reset to 0 on every rebuild to match the first dot
	 * being enabled.
	 */
	protected int lastPosition;
	private List<ImageView> mList;
	// isRunning是否继续播放
	private boolean isRunning = false;


	/**
	 * The only instance; its fields carry over from one setData call to the next.
	 */
	private static ViewPagerUtils pagerUtils = new ViewPagerUtils();

	/**
	 * 初始化 使用单例设计模式
	 */
	private ViewPagerUtils() {
	}

	public static ViewPagerUtils getIntance() {
		return pagerUtils;
	}

	// 初始化控件
	private void initView() {
		// With no view, both widgets are looked up in the Activity itself.
		if(view == null){
			viewPager = (ViewPager) ((Activity)context).findViewById(R.id.viewpager_order);
			mPointGroup = (LinearLayout) ((Activity)context).findViewById(R.id.point_group_order);
		}else{
			viewPager = (ViewPager) view.findViewById(R.id.viewpager_order);
			mPointGroup = (LinearLayout) view.findViewById(R.id.point_group_order);
		}
		// setData again: the last call's dots, listener and pending turn go first
		mPointGroup.removeAllViews();
		viewPager.removeOnPageChangeListener(this);
		handler.removeMessages(0);

		// Example: with 3 images the pager starts at 300000, and 300000 % 3 = 0, so dot 0 and
		// lastPosition agree.
		lastPosition = 0;
		mList = new ArrayList<ImageView>();
		// An empty list gives an adapter with no pages, no dots and no auto-advance.
		for (int i = 0; i < mImgsrcs.size(); i++) {
			/**
			 * 添加图片视图到集合中
			 */
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ScaleType.FIT_XY);
			// imgsrc is treated as a path relative to IMAGE_URL.
			Glide.with((Activity) context).load(URLUtils.IMAGE_URL + mImgsrcs.get(i).imgsrc).into(imageView);
			mList.add(imageView);
			// Dots and the page listener are both added only for more than one image, so
			// onPageSelected never indexes an empty dot row.
			if (mImgsrcs.size() > 1) {
				/**
				 * 添加点到线性布局
				 */
				// 创建点
				Point = new ImageView(context);
				// 点的大小
				LayoutParams params = new LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// LayoutParams margins are in pixels, not dp.
				params.rightMargin = 20;
				Point.setLayoutParams(params);
				Point.setBackgroundResource(R.drawable.point_bg);
				if (i == 0) {
					Point.setEnabled(true);
				} else {
					Point.setEnabled(false);
				}
				mPointGroup.addView(Point);
			}
		}

		// The adapter gets the same mList that onPageSelected divides by.
		viewPager.setAdapter(new MyPagerAdapter<ImageView>(context, mList));
		if (mImgsrcs.size() > 1) {
			// 设置当前页面 无限轮播
			viewPager.setCurrentItem(mList.size() * 100000);
			// 添加监听器
			viewPager.addOnPageChangeListener(this);
			// 开启轮播，3秒后开始
			isRunning = true;
			// The first advance waits 3 s; handleMessage reschedules at 5 s after that.
			handler.sendEmptyMessageDelayed(0, 3000);
			
		}
	}
	/**
	 * 自动轮播的Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Checking the flag stops rescheduling, so the loop ends after the first message
			// delivered while it is false.
			if(isRunning){
				// Always moves forward from the large start index; the modulo in onPageSelected
				// maps it back to a dot.
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				// 间断性的延迟，5秒一轮询
				handler.sendEmptyMessageDelayed(0, 5000);
				
			}
		}

	};

	/**
	 * Scroll state and offsets are unused; only page selection moves the dots.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// 选中的页
		position = position % mList.size();
		mPointGroup.getChildAt(position).setEnabled(true);
		mPointGroup.getChildAt(lastPosition).setEnabled(false);
		lastPosition = position;
	}

	/**
	 * @param view Fragment使用的view
	 * @param context 上下文
	 * @param mImgsrcs  图片列表
	 */
	public void setData(View view,Context context, List<imgs> mImgsrcs) {
		// Fields are stored first because initView reads all three.
		this.context = context;
		this.mImgsrcs = mImgsrcs;
		this.view =  view;
		initView();
	}
	/**
	 * Activity-only form: passing null makes initView search the Activity.
	 */
	public void setData(Context context, List<imgs> mImgsrcs) {
		this.setData( null,context, mImgsrcs);
	}
	/**
	 * 设置是否继续轮播
	 * @param isRunning
	 */
	public void setRunning(boolean isRunning) {
		// Passing true only sets the flag and posts no message. After false has removed the queued
		// message, auto-advance stays stopped until setData runs again.
		this.isRunning = isRunning;
		if(!this.isRunning){
			handler.removeMessages(0);
		}
	}

}
