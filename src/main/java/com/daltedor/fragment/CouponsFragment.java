/*
 * Lists the current user's coupons in one of two modes chosen by setType, which must be called
 * before initData reads type. Type 0 posts the stored uid to mycoupons. Type 1 adds the nav extra
 * from the host MenuActivity's intent and posts to getCoup. Any other type sends no request. The
 * response is filtered down to unused coupons and handed to MyAdapter, whose rows either open
 * MenuXqActivity with the coupon or return it to the caller as the activity result. The host must
 * be a MenuActivity, since onResume and the type 1 paths cast context to it.
 */
package com.daltedor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.daltedor.activity.MenuActivity;
import com.daltedor.activity.MenuXqActivity;
import com.daltedor.activity.R;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseFragment;
import com.daltedor.info.CouponsInfo;
import com.daltedor.info.CouponsInfo.couponsInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.MyBaseAdapter;
import com.daltedor.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券
 */
public class CouponsFragment extends BaseFragment {
	private View view;
	private ListView mListView;
	private List<couponsInfo> mData;
	private MyAdapter myAdapter;
	private ArrayMap<String, String> mArrayMap;
	private String tag = "MY_COUPONS";
	private int what;
	/**
	 * One Intent is created in initView and reused by every row's click, so extras put by an
	 * earlier click stay on it unless the same key is written again.
	 */
	private Intent mIntent;
	private TextView mNO_coupons;
	private int type;

	private VolleyInterface volleyInterface = new VolleyInterface(context,
			VolleyInterface.mListener, VolleyInterface.mErrorListener) {

		@Override
		public void onMySuccess(int what, String response) {
			switch (what) {
			case 100:
				System.out.println("  优惠券返回的数据--->" + response);
				CouponsInfo data = GsonUtils.jsonToBean(response,
						CouponsInfo.class);
				if (data.code == 0) {
					List<couponsInfo> list = data.list;
					// A list with no unused coupon shows mNO_coupons. A nonzero code changes nothing on
					// screen.
					if (list.size() != 0) {
						mData = new ArrayList<couponsInfo>();
						for (couponsInfo infos : list) {
							// Copies keep only six fields, and any coupon with isused "1" is
							// skipped, so the shown list can be empty even when the server
							// returned rows.
							if ("1".equals(infos.isused)) continue;
							couponsInfo info = new couponsInfo();
							info.cptitle = infos.cptitle;
							info.id = infos.id;
							info.isused = infos.isused;
							info.money = infos.money;
							info.title = infos.title;
							info.nav = infos.nav;
							mData.add(info);
						}
						// MyAdapter.setList also keeps the reference that getView reads rows from.
						myAdapter.setList(mData);
					}
					mListView.setEmptyView(mNO_coupons);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onMyError(int what, VolleyError error) {
			// A failed request only shows a toast; the list keeps whatever it held.
			Toast.makeText(CouponsFragment.this.context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
		}

	};

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle("我的优惠券");
		mData = new ArrayList<couponsInfo>();
		mListView = (ListView) view.findViewById(R.id.fragment_coupons_list);
		mNO_coupons = (TextView) view.findViewById(R.id.item_coupons_no);
		mArrayMap = new ArrayMap<String, String>();
		myAdapter = new MyAdapter(context, mData);
		mListView.setAdapter(myAdapter);
		// Both modes use what 100, so the same onMySuccess branch parses either response into
		// CouponsInfo.
		if (type == 0) {
			what = 100;
			mArrayMap.put("uid", SharedPreferencesUtils.getString(context,
					"uid"));
			HttpUtils_2.getInstance().postVolley(what, context,
					"https://www.checkup.example/front.php/user/mycoupons", tag,
					mArrayMap, volleyInterface);

		} else if (type == 1) {
			what = 100;
			mArrayMap.put("uid", SharedPreferencesUtils.getString(context,
					"uid"));
			// getStringExtra returns null when the host intent has no nav extra, and that null is
			// put in the map as is.
			mArrayMap.put("nav",  ((MenuActivity) context).getIntent().getStringExtra("nav"));
			HttpUtils_2.getInstance().postVolley(what, context,
					"https://www.checkup.example/front.php/servant/getCoup", tag,
					mArrayMap, volleyInterface);
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View initView(LayoutInflater inflater) {
		mIntent = new Intent();
		view = inflater.inflate(R.layout.fragment_coupons, null);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MenuActivity) context).setHeadRight(null, 0, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Requests tagged MY_COUPONS are cancelled once the fragment is destroyed, and their
		// responses are dropped.
		MyApplication.getHttpVolley().cancelAll(tag);
	}

	private class MyAdapter extends MyBaseAdapter<couponsInfo> {
		/**
		 * Set only in setList; getView takes rows from this list rather than from the data given
		 * to the constructor.
		 */
		private List<couponsInfo> mList;

		public MyAdapter(Context context, List<couponsInfo> data) {
			super(context, data);
		}

		@Override
		public void setList(List<couponsInfo> list) {
			mList = list;
			super.setList(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a newly inflated view caches its three TextViews in a ViewHolder
			// tag, and a reused view takes them back from that tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_coupons, null);
				holder = new ViewHolder();
				holder.money = (TextView) convertView
						.findViewById(R.id.item_coupons_money);
				holder.money_requirement = (TextView) convertView
						.findViewById(R.id.item_coupons_money_requirement);
				holder.money_use = (TextView) convertView
						.findViewById(R.id.item_coupons_money_use);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final couponsInfo info = mList.get(position);
			// isused must be an integer string when present. Used coupons (1) are left out of the list
			// in onMySuccess, so they never reach a row; any other value binds the coupon.
			if (!TextUtils.isEmpty(info.isused)) {
				// Example: isused "0" sets money, title followed by cptitle, and the use button.
				// An empty isused sets no text, so the row keeps whatever the inflated or recycled
				// view held.
				int isusered = Integer.parseInt(info.isused);
				if (isusered == 1) {
					convertView.setVisibility(View.GONE);
				} else {
					holder.money.setText(info.money);
					holder.money_requirement.setText(info.title + info.cptitle);
					// Type 0 opens MenuXqActivity with the coupon amount, id and title. Type 1 returns
					// id and money to the caller as RESULT_OK and closes the host.
					if (type == 0) {
						holder.money_use.setVisibility(View.VISIBLE);
						holder.money_use.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mIntent.putExtra("total_coupons", info.money);
								mIntent.putExtra("coupons_id", info.id);
								mIntent.putExtra("XqContent", info.title);	
								mIntent.setClass(context, MenuXqActivity.class);
								startActivity(mIntent);
							}
						});
					}else if (type==1) {
						holder.money_use.setVisibility(View.VISIBLE);
						// The id and money are read from the final info captured for this row, so
						// each button returns its own coupon even though the Intent is shared.
						holder.money_use.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {	
								mIntent.putExtra("id", info.id);
							    mIntent.putExtra("money", info.money);
								((MenuActivity) CouponsFragment.this.context).setResult(Activity.RESULT_OK,mIntent);
								((MenuActivity) CouponsFragment.this.context).finish();
							}
						});
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds the three TextViews of one item_coupons row, so getView looks them up once per
	 * inflated view.
	 */
	private class ViewHolder {
		private TextView money;
		private TextView money_requirement;
		private TextView money_use;
	}
}
