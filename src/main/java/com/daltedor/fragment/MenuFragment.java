/*
 * Shows a home menu screen with an endlessly looping, auto-advancing image banner, a phone button,
 * a web link and three radio buttons that each open MenuListActivity with a different "menu"
 * extra. initView first renders any banner JSON cached under "HOME_BANNER" in shared preferences.
 * When MyApplication.gethttp() is true, initData requests fresh banner data, and its success
 * handler caches the reply and calls showBanner again. showBanner builds one ImageView and one
 * indicator dot per banner, and the handler moves the pager forward every 5000 ms while isRunning
 * is true. onStop cancels the request, stops the loop and clears the application's http flag.
 */
package com.daltedor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.daltedor.activity.MenuListActivity;
import com.daltedor.activity.R;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseFragment;
import com.daltedor.info.BannerInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.PhoneUtils;
import com.daltedor.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
	
	private LinearLayout mLinearLayout;
	private TextView mPhone;
	private ViewPager viewPager;
	private RadioGroup mGroup;
	private RadioButton mMenu_pension;
	private RadioButton mMenu_hospital;
	private RadioButton mMenu_baby;
	private LinearLayout mPointGroup;
	private ImageView Point;
	private List<ImageView> mList;
	/**
	 * Index within mPointGroup of the dot that is currently enabled; onPageSelected disables that
	 * dot before enabling the new one.
	 */
	protected int lastPosition;
	/**
	 * Static, so it is shared by every instance of this fragment; initView replaces it each time a
	 * view is built.
	 */
	private static MyPagerAdapter adapter;
	private int what;
	private ArrayMap<String, String> mArrayMap;
	private Intent mIntent;
	/**
	 * True while the auto-scroll loop is scheduled; showBanner also uses it to decide between
	 * attaching the adapter for the first time and only handing it a new list.
	 */
	private boolean isRunning = false;
	private String url;
	private TextView mWeb_http;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Each message moves the pager one page forward and then schedules the next one 5000 ms
		// later, so a single message keeps the loop going; once isRunning is false, an arriving
		// message is dropped and the loop ends.
		public void handleMessage(Message msg) {
			if (isRunning) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				handler.sendEmptyMessageDelayed(0, 5000);
			}
		};
	};

	private VolleyInterface volleyInterface = new VolleyInterface(context,
			VolleyInterface.mListener, VolleyInterface.mErrorListener) {
		@Override
		public void onMySuccess(int what, String result) {
			switch (what) {
			case 100:
				System.out.println("返回的图片地址--->" + result);
				BannerInfo banner = GsonUtils.jsonToBean(result,
						BannerInfo.class);
				// Only a reply with code 0 is cached and shown; the raw JSON is saved, not the
				// parsed object, so that initView can parse it again the next time the view is
				// built.
				if (banner.code == 0) {
					SharedPreferencesUtils.saveString(MenuFragment.this.context, "HOME_BANNER",
							result);
					List<BannerInfo.bannerInfo> banners = banner.list;
					if (banners.size() != 0) {
						showBanner(banners);
					}
				}
				break;
			}

		}

		@Override
		public void onMyError(int what, VolleyError error) {

		}
	};

	@Override
	public void initData(Bundle savedInstanceState) {
		mIntent = new Intent();
		what = 100;
		mArrayMap = new ArrayMap<>();
		// The request is sent only while the application-wide http flag is set; onStop clears that
		// flag, so after a stop this fragment skips the request and relies on the cached banner.
		if (MyApplication.gethttp()) {
			// The "HOME_BANNER" tag is what onStop passes to cancelAll to drop this request if it
			// is still pending.
			HttpUtils_2.getInstance().postVolley(what, context,
					"https://api.example/front.php/nav/banner", "HOME_BANNER", mArrayMap,
					volleyInterface);
		}
	}

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_menu, null);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.menu_phone_btn);
		mPhone = (TextView) view.findViewById(R.id.menu_phone_text);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mGroup = (RadioGroup) view.findViewById(R.id.menu_radioGroup);
		mMenu_pension = (RadioButton) view.findViewById(R.id.menu_pension);
		mMenu_hospital = (RadioButton) view.findViewById(R.id.menu_hospital);
		mMenu_baby = (RadioButton) view.findViewById(R.id.menu_baby);
		mWeb_http = (TextView) view.findViewById(R.id.menu_web_http);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mPointGroup = (LinearLayout) view.findViewById(R.id.point_group);
		// The adapter must exist before showBanner runs below, because showBanner hands it the
		// image list.
		adapter = new MyPagerAdapter(context);
		String result = SharedPreferencesUtils.getString(context,
				"HOME_BANNER");
		// Cached JSON lets the banner appear before any network reply arrives; an empty cache
		// skips this step entirely.
		if (!TextUtils.isEmpty(result)) {
			BannerInfo banner = GsonUtils.jsonToBean(result, BannerInfo.class);
			if (banner.code == 0) {
				List<BannerInfo.bannerInfo> banners = banner.list;
				if (banners.size() != 0) {
					showBanner(banners);
				}
			}

		}
		setListener();
		return view;
	}

	private void setListener() {
		mLinearLayout.setOnClickListener(this);
		mGroup.setOnCheckedChangeListener(this);
		mWeb_http.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_phone_btn:
			PhoneUtils.getInstance().CallPhone(context,
					mPhone.getText().toString().trim());
			break;
		case R.id.menu_web_http:
			String webhttp = mWeb_http.getText().toString().trim();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(webhttp));
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Maps the checked button to menu 1, 2 or 3, then unchecks it at once, so tapping the same
		// button again later still counts as a change.
		if (checkedId == mMenu_pension.getId()) {
			mIntent.putExtra("menu", 1);
			mMenu_pension.setChecked(false);
		} else if (checkedId == mMenu_hospital.getId()) {
			mIntent.putExtra("menu", 2);
			mMenu_hospital.setChecked(false);
		} else if (checkedId == mMenu_baby.getId()) {
			mIntent.putExtra("menu", 3);
			mMenu_baby.setChecked(false);
		}
		// mIntent is reused for every tap, so each tap overwrites the "menu" extra instead of
		// adding another one.
		mIntent.setClass(context, MenuListActivity.class);
		startActivity(mIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the loop on resume only when the http flag is false, which is the case where
		// showBanner does not start it; removeMessages(0) drops any pending tick so that two ticks
		// never run at once.
		if (!isRunning) {
			if (!MyApplication.gethttp()) {
				isRunning = true;
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 5000);
			}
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
		// Pager positions reach the hundreds of thousands, so the modulo maps each one to a dot;
		// for example, with 3 banners position 300001 maps to dot 1.
		int pointPosition = position % mList.size();
		mPointGroup.getChildAt(lastPosition).setEnabled(false);
		mPointGroup.getChildAt(pointPosition).setEnabled(true);
		lastPosition = pointPosition;
	}

	@Override
	public void onStop() {
		super.onStop();
		MyApplication.getHttpVolley().cancelAll(
				"HOME_BANNER");
		isRunning = false;
		// With the flag cleared, a later initData skips the network request, and onResume starts
		// the loop over the cached banner instead.
		MyApplication.setHttp(false);
	}

	private void showBanner(List<BannerInfo.bannerInfo> banners) {
			// Can run twice per load, once from the cache and once from the network reply, so the
			// image list is rebuilt from scratch each time.
			mList = new ArrayList<ImageView>();
			for (int i = 0; i < banners.size(); i++) {
				final ImageView mImageView = new ImageView(context);
				mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				Glide.with(this).load("https://api.example" + banners.get(i).imgsrc)
						.into(mImageView);
				mList.add(mImageView);
				// 添加指示点。。
				if (mPointGroup.getChildCount() < banners.size()) {
					Point = new ImageView(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.rightMargin = 20;
					Point.setLayoutParams(params);
					Point.setBackgroundResource(R.drawable.point_bg);
					// 可以的点。
					if (viewPager.getCurrentItem() % mList.size() == i) {
						Point.setEnabled(true);
						lastPosition = viewPager.getCurrentItem() % mList.size();
					} else {
						Point.setEnabled(false);
					}
					mPointGroup.addView(Point);
				}
				final String imgbrief = banners.get(i).imgbrief;
				url = imgbrief;
				
				mImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						url = "http://"+imgbrief;
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
				});
				
			}
		
			// The first call attaches the adapter and the page listener. A later call, made while
			// the loop runs, only swaps in the new list and jumps back to the middle.
			if (!isRunning) {
				adapter.setList(mList);
				viewPager.setAdapter(adapter);
				viewPager.addOnPageChangeListener(this);
				if (MyApplication.gethttp()) {
					isRunning = true;
					// 从中间位置开始，实现无限轮播
					viewPager.setCurrentItem(mList.size() * 100000);
					handler.sendEmptyMessageDelayed(0, 5000);
				}
			} else {
				adapter.setList(mList);
				viewPager.setCurrentItem(mList.size() * 100000);
			}
		
	}
	
	

	/**
	 * Presents the image list as an effectively endless sequence: getCount returns
	 * Integer.MAX_VALUE and every position shows the image at position % size, so with 3 images
	 * positions 0, 3 and 6 all show the first image.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private Context context;
		private List<ImageView> mList;

		public void setList(List<ImageView> mList) {
			this.mList = mList;
		}

		public MyPagerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With three or fewer images, one ImageView can be leaving and entering at the same
			// time, so views stay attached; the try in instantiateItem catches the exception
			// raised by adding a view that already has a parent.
			if (mList.size() > 3)
				container.removeView((View) object);
		}

		public Object instantiateItem(ViewGroup container, int position) {

			try {
				container.addView(mList.get(position % mList.size()));
			} catch (Exception e) {

			}
			// Returns the same ImageView as the page key, which isViewFromObject then matches by
			// identity.
			return mList.get(position % mList.size());
		}

	}

}
