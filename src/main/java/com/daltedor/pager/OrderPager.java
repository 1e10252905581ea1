/*
 * Page that lists the user's orders and opens the details screen for a tapped row. Its load path
 * matches EvaluationPager's, with request number 100, tag USER_ORDER and
 * RefreshUtils.Refresh_order in place of Refresh. initView must run before any click, because it
 * creates mIntent and registers this pager as the item-click listener.
 */
package com.daltedor.pager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.daltedor.activity.OrderDetailsActivity;
import com.daltedor.activity.R;
import com.daltedor.base.BasePager;
import com.daltedor.info.MyOrderInfo;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.RefreshUtils;
import com.daltedor.utils.SharedPreferencesUtils;

/**
 * 我的订单
 */

public class OrderPager extends BasePager<MyOrderInfo.order_info> implements AdapterView.OnItemClickListener {
	public OrderPager(Context context) {
		super(context);	
	}
	
	private View view;
	private PullToRefreshListView mListView;
	private int pageNow = 1;
	/**
	 * 请求标识
	 */
	private int what;
	private ArrayMap<String, String> mArrayMap;
	private Intent mIntent;//接收跳转的intent
	
	/**
	 * 初始化数据
	 */
	@Override
	public void initDate() {
		
	}
	/**
	 * 加载视图
	 */
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.pager_my,null);
		
		initView();
		return view;
	}
	/**
	 * 初始化视图
	 */
	private void initView(){
		mListView = (PullToRefreshListView) view.findViewById(R.id.pager_list);
		TextView emptyView = (TextView) view.findViewById(R.id.empty_list_view);
		
		setAdapter(mListView, 1, emptyView);
		
		mListView.setOnItemClickListener(this);
		// One intent serves every click; putExtra with the same "oid" key replaces the previous
		// value, so no stale id is carried.
		mIntent = new Intent();
		
	}
	/**
	 * 获取Json数据
	 */
	public void getData() {
		/**获取uid*/
		what = 100;
		String uid = SharedPreferencesUtils.getString(context, "uid");
		String url = "https://shop.example/front.php/user/myorders";
		mArrayMap = new ArrayMap<String, String> ();
		mArrayMap.put("uid", uid);
		
		// Any pending request tagged USER_ORDER is cancelled inside postVolley before this one is
		// queued.
		HttpUtils_2.getInstance().postVolley(what, context, url, "USER_ORDER", mArrayMap, volleyInterface);
		RefreshUtils.getIntence().Refresh_order(context, what, url, "USER_ORDER", mArrayMap, volleyInterface, mListView, true,0);
	
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Asking the adapter view for the item, rather than indexing a data list, lets the list
		// account for any header rows that shift position.
		MyOrderInfo.order_info orderInfo = (MyOrderInfo.order_info)parent.getItemAtPosition(position);
		mIntent.putExtra("oid", orderInfo.id);
		mIntent.setClass(context, OrderDetailsActivity.class);
		// The pager's context starts the activity, so it must be able to launch activities from
		// this context.
		context.startActivity(mIntent);
	}

	
}
