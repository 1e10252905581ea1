/*
 * Base class for a page that shows a pull-to-refresh list of orders, either all orders (type 1,
 * order_info rows) or orders not yet evaluated (type 2, evaluationInfo rows). Subclasses build the
 * layout in initView, which runs inside the constructor, and then call setAdapter with the list
 * view and type. Server replies arrive through the shared volleyInterface callback and are routed
 * by request code: 100 and 101 fill the list, and 102 confirms a delete. setAdapter must run
 * before any reply arrives, because the callback uses myAdapter and mListView.
 */
package com.daltedor.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.daltedor.activity.MenuActivity;
import com.daltedor.activity.MyCommentActivity;
import com.daltedor.activity.R;
import com.daltedor.info.EvaluationInfo;
import com.daltedor.info.EvaluationInfo.evaluationInfo;
import com.daltedor.info.MyOrderInfo;
import com.daltedor.info.MyOrderInfo.order_info;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.DateUtils;
import com.daltedor.utils.DialogUtils;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.MyBaseAdapter;
import com.daltedor.utils.RefreshUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the row type the adapter holds, and rows are cast to it without checks, so it has to match
 * the type passed to setAdapter.
 */
public abstract class BasePager<T> {
	protected Context context;
	private View view;
	/**
	 * Rows currently shown: a fresh load replaces this list, while a load-more appends to it.
	 */
	private List<T> mData;
	private BasePager<T>.MyAdapter myAdapter;
	/**
	 * Picks the row layout and the binding code; only 1 and 2 create an adapter.
	 */
	private int type;
	private PullToRefreshListView mListView;
	private TextView text;
	protected VolleyInterface volleyInterface;
	/**
	 * Id of the order whose delete is in flight, set on confirm and matched by the 102 handler.
	 */
	private String oid;
	/**
	 * The adapter's list as it was when the delete was confirmed; the 102 handler removes the
	 * deleted row from it.
	 */
	private List<evaluationInfo> mInfo;
	/**
	 * One intent reused for every comment click, so each click overwrites the "info" extra.
	 */
	private Intent mIntent;

	/**
	 * 初始化布局，初始化控件，初始化监听事件
	 * 
	 * @param context
	 */
	public BasePager(Context context) {
		// Every response is routed by the request code "what" given when the request was posted.
		volleyInterface = new VolleyInterface(this.context,
				VolleyInterface.mListener, VolleyInterface.mErrorListener) {

			@Override
			public void onMySuccess(int what, String result) {
				switch (what) {
				case 100:// 全部的数据

					System.out.println("全部订单返回的值--->" + result);
					MyOrderInfo myOrderInfo = GsonUtils.jsonToBean(result,
							MyOrderInfo.class);
					if (myOrderInfo.code == 0) {

						// If the shared load-more flag is off, this is a fresh load, so a new list
						// replaces the old rows; otherwise rows are appended. Example: 10 rows
						// shown, then a load-more returns 5, giving 15 rows.
						if (!RefreshUtils.getIntence().getIsJiaZai()) {

							mData = new ArrayList<T>();
						}
						List<order_info> list = myOrderInfo.list;
						if (list.size() != 0) {

							for (order_info row : list) {
								// Each row is copied field by field into a new object before it is
								// added, under an unchecked cast to T.
								order_info order = new order_info();
								order.id = row.id;
								order.imgsrc = row.imgsrc;
								order.sprice = row.sprice;
								order.tprice = row.tprice;
								order.status = row.status;
								order.sname = row.sname;
								order.snike = row.snike;
								order.stime = row.stime;
								order.etime = row.etime;
								order.smunit = row.smunit;
								order.mcount = row.mcount;
								mData.add((T) order);
							}
							myAdapter.setList(mData);
						} else {
							// An empty page on a fresh load shows the empty list with a "no
							// orders" toast; during load-more it only toasts that this is the last
							// page.
							if (!RefreshUtils.getIntence().getIsJiaZai()) {
								myAdapter.setList(mData);
								Toast.makeText(context, "暂时没有订单", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, "当前已是最后一页", Toast.LENGTH_SHORT).show();
							}
						}
					}

					break;
				case 101:// 未评价的数据

					System.out.println("未评价订单返回的值--->" + result);
					EvaluationInfo data = GsonUtils.jsonToBean(result,
							EvaluationInfo.class);
					if (data.code == 0) {

						// Same fresh-or-append rule as code 100, applied to evaluation rows.
						if (!RefreshUtils.getIntence().getIsJiaZai()) {
							mData = new ArrayList<T>();
						}
						List<evaluationInfo> list = data.list;

						if (list.size() != 0) {

							for (evaluationInfo row : list) {

								evaluationInfo evaluation = new evaluationInfo();
								evaluation.id = row.id;
								evaluation.imgsrc = row.imgsrc;
								evaluation.sname = row.sname;
								evaluation.snike = row.snike;
								evaluation.tprice = row.tprice;
								evaluation.sid = row.sid;
								evaluation.stime = row.stime;
								evaluation.etime = row.etime;
								evaluation.smunit = row.smunit;
								evaluation.status = row.status;
								evaluation.mcount = row.mcount;
								evaluation.sprice = row.sprice;
								mData.add((T) evaluation);
							}
							myAdapter.setList(mData);
						} else {
							if (!RefreshUtils.getIntence().getIsJiaZai()) {
								mData = new ArrayList<T>();
								myAdapter.setList(mData);
								Toast.makeText(context, "暂无未评价订单", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, "当前已是最后一页", Toast.LENGTH_SHORT).show();
							}
						}
					}
					// Closes the progress dialog opened when a request started.
					DialogUtils.getIntence().DialogDismiss();

					break;

				case 102:
					System.out.println("返回成功的值" + result);
					BaseInfo info = GsonUtils.jsonToBean(result,
							BaseInfo.class);
					int index = -1;
					// Any code other than 0 counts as a failed delete and leaves the list
					// untouched.
					if (info.code == 0) {

						// Linear scan that keeps the last index whose id equals oid; if none
						// matches, index stays -1 and the list is reset unchanged.
						for (int i = 0; i < mInfo.size(); i++) {

							if (mInfo.get(i).id.equals(oid)) {
								index = i;
							}
						}
						if (index!=-1) {
							
							evaluationInfo eva = mInfo.get(index);
							mInfo.remove(eva);
						}
						myAdapter.setList((List<T>) mInfo);
						Toast.makeText(context, "删除成功http://www.service.example/front.php/order/delOrder", Toast.LENGTH_SHORT).show();
					}else {
						
						Toast.makeText(context, "删除失败http://www.service.example/front.php/order/delOrder", Toast.LENGTH_SHORT).show();
					}

					DialogUtils.getIntence().DialogDismiss();
					break;
				default:
					break;
				}
				// Stops the pull-to-refresh animation only when the shared refresh flag says a
				// pull started this request.
				if (RefreshUtils.getIntence().getIsRdfresh()) {

					mListView.onRefreshComplete();
				}
			}

			@Override
			public void onMyError(int what, VolleyError error) {

				// Any failed request shows the same network toast, closes the dialog and ends the
				// refresh animation.
				Toast.makeText(context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				DialogUtils.getIntence().DialogDismiss();
				if (RefreshUtils.getIntence().getIsRdfresh()) {

					mListView.onRefreshComplete();
				}
			}
		};
		// Assigned before initView so that subclass layout code can use the context.
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = initView(layoutInflater);
		mIntent = new Intent();
	}

	/**
	 * 返回根view
	 * 
	 * @return
	 */
	public View getRootView() {
		return view;
	}

	/**
	 * Caches row views so recycled rows skip findViewById; delete_order and comment are filled
	 * only for type 2 rows.
	 */
	public class ViewHolder {
		public ImageView iv;
		public TextView service_name;
		public TextView allPrice;
		public TextView state;
		public TextView date;
		public TextView time;
		public TextView delete_order;
		public TextView comment;
	}

	/**
	 * 开发者实现的抽象方法，初始化布局
	 * 
	 * @param layoutInflater
	 * @return
	 */
	public abstract View initView(LayoutInflater layoutInflater);

	/**
	 * 初始化数据
	 */
	public abstract void initDate();

	/**
	 * 设置adapter
	 */
	public void setAdapter(PullToRefreshListView view, int type, TextView text) {

		// Both types start with an empty list bound to a new adapter; rows come later from the 100
		// or 101 handlers.
		this.type = type;
		switch (type) {
		case 1:

			mData = new ArrayList<T>();
			myAdapter = new MyAdapter(context, mData);
			view.setAdapter(myAdapter);

			break;

		case 2:
			mData = new ArrayList<T>();
			myAdapter = new MyAdapter(context, mData);
			view.setAdapter(myAdapter);
			break;

		default:
			break;
		}
		// Kept for every type, because the callbacks call onRefreshComplete on it.
		mListView = view;
		this.text = text;
	}

	/**
	 * 封装的内部类
	 */
	protected class MyAdapter extends MyBaseAdapter<T> {
		/**
		 * Own reference to the rows, because getView reads items by position from it.
		 */
		private List<T> mList;

		public MyAdapter(Context context, List<T> list) {
			super(context, list);
			mList = list;
		}

		@Override
		public void setList(List<T> list) {
			// Updates this reference and the base list together so getView and the base adapter
			// see the same rows.
			this.mList = list;
			super.setList(list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row view is inflated only when there is none to recycle; a recycled view
			// brings its holder back through its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				switch (type) {
				case 1:
					convertView = inflater.inflate(R.layout.item_myorder, null);
					viewHolder.iv = (ImageView) convertView.findViewById(R.id.item_myorder_image);
					viewHolder.service_name = (TextView) convertView
							.findViewById(R.id.item_myorder_service);
					viewHolder.state = (TextView) convertView.findViewById(R.id.item_myorder_state);
					viewHolder.date = (TextView) convertView.findViewById(R.id.item_myorder_date);
					viewHolder.allPrice = (TextView) convertView
							.findViewById(R.id.item_myorder_price);
					viewHolder.time = (TextView) convertView.findViewById(R.id.item_myorder_work_time);
					convertView.setTag(viewHolder);

					break;

				case 2:
					convertView = inflater.inflate(R.layout.item_myevaluation, null);
					viewHolder.iv = (ImageView) convertView.findViewById(R.id.item_myorder_image);
					viewHolder.service_name = (TextView) convertView
							.findViewById(R.id.item_myorder_service);
					viewHolder.state = (TextView) convertView.findViewById(R.id.item_myorder_state);
					viewHolder.date = (TextView) convertView.findViewById(R.id.item_myorder_date);
					viewHolder.allPrice = (TextView) convertView
							.findViewById(R.id.item_myorder_price);
					viewHolder.time = (TextView) convertView.findViewById(R.id.item_myorder_work_time);
					viewHolder.delete_order = (TextView) convertView.findViewById(R.id.delete_order);
					viewHolder.comment = (TextView) convertView.findViewById(R.id.item_myevaluation_evalustion);
					
					break;

				default:
					break;
				}
				// convertView is still null here when type is neither 1 nor 2.
				if (convertView != null) {

					convertView.setTag(viewHolder);
				}
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			switch (type) {
			case 1:

				order_info info = (order_info) mList.get(position);
				// tprice is shown with ".00" appended, for example 50 becomes "50.00".
				viewHolder.allPrice.setText(info.tprice + ".00");
				// Uses sname, falling back to snike; if both are empty, a recycled row keeps its
				// previous text.
				if (!TextUtils.isEmpty(info.sname)) {
					viewHolder.service_name.setText(info.sname);
				} else if (!TextUtils.isEmpty(info.snike)) {
					viewHolder.service_name.setText(info.snike);
				}

				
				if (!TextUtils.isEmpty(info.imgsrc)) {

					Glide.with(context).load("https://www.service.example" + info.imgsrc).into(viewHolder.iv);
				} else {

					// Clearing the pending image load stops a recycled row from showing another
					// order's picture.
					Glide.clear(viewHolder.iv);
					viewHolder.iv.setBackgroundResource(R.drawable.moren);
				}

				// Unit line, for example sprice 20, mcount 3 and smunit "h" give "￥20.00*(3h)".
				viewHolder.date.setText("￥"+info.sprice + ".00" + "*(" + info.mcount + info.smunit
						+ ")");

				if (!TextUtils.isEmpty(info.stime)) {

					// stime is parsed as a long timestamp; text that is not a number throws here.
					viewHolder.time.setText(DateUtils.getDateToString(Long
							.parseLong(info.stime)));
				} else {
					viewHolder.time.setText("时间不详");
				}
				// Status codes 0 to 3 map to cancelled, waiting, accepted and done; any other
				// value leaves the recycled text as it was.
				int status = Integer.parseInt(info.status);
				if (status == 0) {
					viewHolder.state.setText("已取消");

				} else if (status == 1) {
					viewHolder.state.setText("等待接受");

				} else if (status == 2) {

					viewHolder.state.setText("已接受");
				} else if (status == 3) {
					viewHolder.state.setText("已完成");

				}

				break;
			case 2:

				final evaluationInfo evaluation = (evaluationInfo) mList.get(position);
				viewHolder.service_name.setText(evaluation.sname);
				viewHolder.allPrice.setText(evaluation.tprice);
				if (!TextUtils.isEmpty(evaluation.imgsrc)) {

					Glide.with(context).load("https://www.service.example" + evaluation.imgsrc).into(viewHolder.iv);
				} else {

					Glide.clear(viewHolder.iv);
					viewHolder.iv.setBackgroundResource(R.drawable.moren);
				}

				// Unlike type 1, the prices are shown without an added ".00".
				viewHolder.date.setText("￥"+evaluation.sprice + "*(" + evaluation.mcount + evaluation.smunit
						+ ")");

				if (!TextUtils.isEmpty(evaluation.stime)) {

					viewHolder.time.setText(DateUtils.getDateToString(Long
							.parseLong(evaluation.stime)));
				} else {
					viewHolder.time.setText("时间不详");
				}
				int evaluationStatus = Integer.parseInt(evaluation.status);
				if (evaluationStatus == 0) {
					viewHolder.state.setText("已取消");

				} else if (evaluationStatus == 1) {
					viewHolder.state.setText("等待接受");

				} else if (evaluationStatus == 2) {

					viewHolder.state.setText("已接受");
				} else if (evaluationStatus == 3) {
					viewHolder.state.setText("已完成");

				}
				// Listeners are set again on every bind, so each one captures the evaluation row
				// for this position.
				viewHolder.delete_order.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("删除操作");
						builder.setMessage("确认删除当前订单");
						builder.setNegativeButton("取消", null);
						builder.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// On confirm, oid and mInfo are recorded for the 102 handler
								// before the delete request is posted with code 102, and then the
								// progress dialog is shown.
								ArrayMap<String, String> params = new ArrayMap<String, String>();
								params.put("oid", evaluation.id);
								oid = evaluation.id;
								mInfo = (List<evaluationInfo>) mList;
								HttpUtils_2.getInstance().postVolley(102, context, "https://www.service.example/front.php/order/delOrder", "DELETE_ORDER", params, volleyInterface);
								DialogUtils.getIntence().DialogShow(context);
							}
						});
								
						builder.show();
					}
				});
				
				viewHolder.comment.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						// Sends the row to the comment screen, started for a result with request
						// code 100 through the host, which the cast requires to be a MenuActivity.
						mIntent.putExtra("info", evaluation);
						mIntent.setClass(context, MyCommentActivity.class);
						((MenuActivity)context).startActivityForResult(mIntent, 100);
					}
				});
				break;

			default:
				break;
			}
			
			// Returns null for an unknown type, because no view was inflated.
			return convertView;
		}

	}

}
