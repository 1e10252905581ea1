/*
 * Loads one order by the id passed in the launching intent, fills a details screen from the reply,
 * and offers one button that either cancels or confirms the order. onCreate posts the detail
 * request with request code 100 and shows a loading dialog. The shared volleyInterface callback
 * parses the reply, keeps the order status in a field, and sets the button's text, color and
 * clickability from that status and the payment flag. onClick reads the same status field to
 * choose which follow-up request to send with code 101, and the callback closes the screen when
 * that request succeeds. Both requests carry tags, so onDestroy can cancel whatever is still
 * pending.
 */
package com.daltedor.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseActivity;
import com.daltedor.base.BaseInfo;
import com.daltedor.info.MyOrderDetailsInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.DateUtils;
import com.daltedor.utils.DialogUtils;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.MyBaseAdapter;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The single action button. setOnClickListener makes it clickable, and the detail callback
     * turns that off for orders that can no longer be acted on.
     */
    private TextView mCancle_order;
    private TextView mUnit_price;
    private TextView mTotal_price;
    private TextView mPaid;
    private TextView mOrder_number;
    private TextView mOrder_time;
    private CircleImageView mService_iv;
    private TextView mService_name;
    private TextView mService_address;
    private TextView mService_jianjie;
    private TextView mService_type;
    private TextView mService_time;
    private CircleImageView mUser_iv;
    private TextView mUser_name;
    private TextView mUser_nationality;
    private TextView mUser_age;
    private TextView mUser_address;
    /**
     * Request parameters. onClick builds a fresh map, so the detail request's "oid" entry is not
     * sent again with the follow-up request.
     */
    private ArrayMap<String, String> mArrayMap;
    /**
     * Request code sent with each request and handed back to onMySuccess, which switches on it:
     * 100 for details, 101 for cancel or confirm.
     */
    private int what;
    /**
     * Order id from the intent extra "oid". It is sent under the key "oid" for details and
     * confirm, but under "id" for cancel.
     */
    private String oid;
    private ListView mListView;
    private List<MyOrderDetailsInfo.SetmealInfo> mSetmeal;
    /**
     * Order status parsed from the detail reply. It stays 0 until a reply with a non-empty status
     * arrives, so a click before then matches neither branch in onClick and sends nothing.
     */
    private int state;
    private TextView mPackage;
    /**
     * Label shown only for an unpaid order that is waiting to be accepted.
     */
    private TextView mState;
    /**
     * Caption in front of the amount, switched between a paid and an unpaid wording.
     */
    private TextView mPayState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetails);
        initView();// 初始化视图
        initListener();// 初始化监听
        mArrayMap = new ArrayMap<String, String>();
        setHeaderBack();
        setHeaderTitle("订单详情");
        oid = getIntent().getStringExtra("oid");
        what = 100;
        mArrayMap.put("oid", oid);
        // The tag "ORDER_DETAILS" is the one onDestroy cancels.
        HttpUtils_2.getInstance().postVolley(what, this, "https://www.server.example/front.php/old/dat", "ORDER_DETAILS", mArrayMap,
                volleyInterface);
        // The dialog is dismissed after any reply to code 100, successful or not, and also in
        // onMyError.
        DialogUtils.getIntence().DialogShow(this);
    }

    /**
     * 网络请求接口
     */
    private VolleyInterface volleyInterface = new VolleyInterface(this, VolleyInterface.mListener,
            VolleyInterface.mErrorListener) {

        // Runs for every successful reply; what tells which request the reply answers.
        @Override
        public void onMySuccess(int what, String result) {

            switch (what) {
                case 100: // 获取订单详情
                    // A reply code of 0 means success. Any other code leaves the screen unfilled,
                    // but the dialog is still dismissed below.
                    MyOrderDetailsInfo details = GsonUtils.jsonToBean(result, MyOrderDetailsInfo.class);
                    if (details.code == 0) {
                        MyOrderDetailsInfo.myOrderDetailsInfo info = details.list;
                        // An empty status keeps the previous value of state.
                        if (!TextUtils.isEmpty(info.status)) {
                            state = Integer.parseInt(info.status);
                        }
                        // The button is set only when the payment flag is present. Without it, the
                        // button keeps its layout text and stays clickable.
                        if (!TextUtils.isEmpty(info.ispayed)) {
                            int ispayed = Integer.parseInt(info.ispayed);
                            // Hidden by default; only the unpaid, awaiting-acceptance branch shows
                            // it again.
                            mState.setVisibility(View.GONE);
                            mPayState.setText("实付：");
                            // For a paid order, states 0, 1 and 3 disable the button. State 2
                            // leaves it enabled in blue, so ispayed 1 with state 2 lets a click
                            // send the confirm request.
                            if (ispayed == 1) { // 已支付
                                if (state == 0) { // 已取消
                                    mCancle_order.setText("已取消");
                                    mCancle_order.setBackgroundColor(Color.parseColor("#cccccc"));
                                    mCancle_order.setClickable(false); // 按钮点击设置
                                } else if (state == 1) { // 待接受
                                    mCancle_order.setText("等待接受");
                                    mCancle_order.setBackgroundColor(Color.parseColor("#cccccc"));
                                    mCancle_order.setClickable(false); // 按钮点击设置
                                } else if (state == 2) { // 已完成
                                    mCancle_order.setText("完成订单"); 
                                    mCancle_order.setBackgroundColor(Color.parseColor("#03a9f4"));
                                } else if (state == 3) {
                                    mCancle_order.setText("已完成");  
                                    mCancle_order.setBackgroundColor(Color.parseColor("#cccccc"));
                                    mCancle_order.setClickable(false); // 按钮点击设置
                                }

                            } else if (ispayed == 2) { // 未支付
                                // For an unpaid order, state 1 enables the button as cancel and
                                // shows the pending label. State 2 enables it as confirm, and
                                // states 0 and 3 disable it.
                                mPayState.setText("未支付：");
                                if (state == 0) { // 已取消
                                    mCancle_order.setText("已取消");
                                    mCancle_order.setBackgroundColor(Color.parseColor("#cccccc"));
                                    mCancle_order.setClickable(false); // 按钮点击设置
                                } else if (state == 1) { // 待接受
                                    mState.setVisibility(View.VISIBLE); // 显示待接受
                                    mCancle_order.setText("取消订单");
                                    mCancle_order.setBackgroundColor(Color.parseColor("#03a9f4"));
                                } else if (state == 2) { // 已完成
                                    mCancle_order.setText("完成订单");
                                    mCancle_order.setBackgroundColor(Color.parseColor("#03a9f4"));
                                } else if (state == 3) {
                                    mCancle_order.setText("已完成");
                                    mCancle_order.setBackgroundColor(Color.parseColor("#cccccc"));
                                    mCancle_order.setClickable(false); // 按钮点击设置
                                }
                            } else if (ispayed == 0) { // 订单已取消
                                mPayState.setText("未支付：");
                                mCancle_order.setText("已取消");
                                mCancle_order.setBackgroundColor(Color.parseColor("#cccccc"));
                                mCancle_order.setClickable(false); // 按钮点击设置
                            }
                        }
                        // 显示套餐
                        mSetmeal = info.setmeal;
                        // The package header and list are shown only when the reply holds at least
                        // one package.
                        if (mSetmeal.size() != 0) {
                            mListView.setAdapter(new MyAdapter(OrderDetailsActivity.this, mSetmeal));
                            // This must run after setAdapter, because the helper measures the rows
                            // through the list's adapter.
                            setListViewHeightBasedOnChildren(mListView);// 设置listview的高度
                            mPackage.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.VISIBLE);
                        } else {
                            mPackage.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                        }

                        // Unit line, for example smuprice "50" and mealcount "2" give "￥50.00*2".
                        mUnit_price.setText("￥" + info.smuprice + ".00" + "*" + info.mealcount);
                        // The total is computed on the client: 50 * 2 = 100 gives "￥100.00".
                        // parseInt throws if either field is empty or not an integer.
                        mTotal_price.setText("￥" + Integer.parseInt(info.smuprice) * Integer.parseInt(info.mealcount)+".00");
                        // The paid amount is shown as the server sent it, with ".00" appended.
                        mPaid.setText("￥" + info.totalprice+".00");
                        // The order number is the two strings joined: addtime "1500000000" and id
                        // "12" give "150000000012".
                        mOrder_number.setText(info.addtime + info.id); // 订单 编号
                        // 如果时间为空，则显示时间不详
                        if (!TextUtils.isEmpty(info.addtime)) {
                            // addtime is parsed as an int and formatted by DateUtils.getTime.
                            mOrder_time.setText(DateUtils.getTime(Integer.parseInt(info.addtime)));
                        } else {
                            mOrder_time.setText("时间不详");
                        }
                        // A relative photo path is prefixed with the server host; with no path, a
                        // default drawable is set as the background.
                        if (!TextUtils.isEmpty(info.photo)) {
                            Glide.with(OrderDetailsActivity.this).load("https://www.server.example" + info.photo)
                                    .into(mUser_iv);
                        } else {
                            mUser_iv.setBackgroundResource(R.drawable.moren);
                        }
                        mService_name.setText(info.snike);
                        mService_address.setText(info.saddress);
                        mService_jianjie.setText(info.sbf);
                        mService_type.setText(info.title);
                        // 如果时间为空，则显示时间不详
                        if (TextUtils.isEmpty(info.stime)) {
                            mService_time.setText("时间不详");
                        } else {
                            // stime is parsed as a long, unlike addtime, before it is formatted.
                            mService_time.setText(DateUtils.getDateToString(Long.parseLong(info.stime)));
                        }

                        // 头像显示
                        if (!TextUtils.isEmpty(info.imgsrc)) {

                            Glide.with(OrderDetailsActivity.this).load("https://www.server.example" + info.imgsrc)
                                    .into(mService_iv);
                        } else {
                            mService_iv.setBackgroundResource(R.drawable.moren);
                        }
                        mUser_name.setText(info.cname);
                        mUser_address.setText(info.address);
                        mUser_age.setText(info.cage + "岁");
                        mUser_nationality.setText(info.cnike);
                    }
                    DialogUtils.getIntence().DialogDismiss();
                    break;
                case 101: // 取消订单 或者 完成订单
                    // Replies to both follow-up requests are read as BaseInfo.
                    BaseInfo bi = GsonUtils.jsonToBean(result, BaseInfo.class);
                    if (bi.code == 0) {
                        // The screen shows a toast and closes only when the message field equals
                        // the literal "message". The state field still holds the value that chose
                        // which request was sent.
                        if ("message".equals(bi.message)) {
                        	if (state == 1) { // 取消订单
                        		setToast("订单取消成功");
                                finish();
							} else if (state == 2) { // 完成订单
                        		 setToast("确认订单成功");
                                 finish();
                        	}
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMyError(int what, VolleyError error) {
            // Handles failures of both the detail request and the follow-up requests.
            setToast("网络异常，请检查网络");
            DialogUtils.getIntence().DialogDismiss();
        }

    };

    /**
     * Must run before initListener and before any reply arrives, because the callback writes to
     * all of these views.
     */
    private void initView() {
        mCancle_order = (TextView) findViewById(R.id.orderdetails_cancle_order);
        mUnit_price = (TextView) findViewById(R.id.order_details_unit_price);
        mTotal_price = (TextView) findViewById(R.id.order_details_total_price);
        mPaid = (TextView) findViewById(R.id.order_details_paid);
        mOrder_number = (TextView) findViewById(R.id.order_details_number);
        mOrder_time = (TextView) findViewById(R.id.order_details_time);
        mService_iv = (CircleImageView) findViewById(R.id.order_details_image);
        mService_name = (TextView) findViewById(R.id.order_details_name);
        mService_address = (TextView) findViewById(R.id.order_details_address);
        mService_jianjie = (TextView) findViewById(R.id.order_details_jianjie);
        mService_type = (TextView) findViewById(R.id.order_details_type);
        mService_time = (TextView) findViewById(R.id.order_details_service_time);

        // The customer block uses the view ids of an included item layout.
        mUser_iv = (CircleImageView) findViewById(R.id.item_myattention);
        mUser_name = (TextView) findViewById(R.id.item_myattention_name);
        mUser_nationality = (TextView) findViewById(R.id.item_myattention_nationality);
        mUser_age = (TextView) findViewById(R.id.item_myattention_age);
        mUser_address = (TextView) findViewById(R.id.item_myattention_address);
        mListView = (ListView) findViewById(R.id.activity_orderdetails_list); // 套餐显示listview
        mPackage = (TextView) findViewById(R.id.activity_orderdetails_package);
        mState = (TextView) findViewById(R.id.orderdetails_order_state);
        mPayState = (TextView) findViewById(R.id.order_details_paid_text);
    }

    private void initListener() {
        // onClick reacts only to this button's id.
        mCancle_order.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled by the same tags they were posted with. The follow-up
        // requests share the tag "CANCLE_ORDER".
        MyApplication.getHttpVolley().cancelAll("ORDER_DETAILS");
        MyApplication.getHttpVolley().cancelAll("CANCLE_ORDER");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.orderdetails_cancle_order:
                // Cancel and confirm both use code 101, so one callback branch handles either
                // reply.
                what = 101;
                mArrayMap = new ArrayMap<String, String>();
                // State 1 posts to the calloff endpoint with key "id". State 2 posts to the
                // orderSuccess endpoint with key "oid". Any other state builds the map but sends
                // nothing.
                if (state == 1) { // 1 为待接受 所以为取消订单
                    mArrayMap.put("id", oid);
                    HttpUtils_2.getInstance().postVolley(what, this, "https://www.server.example/front.php/old/calloff", "CANCLE_ORDER",
                            mArrayMap, volleyInterface);
				}else if (state == 2) { // 为已完成 则为完成订单
					mArrayMap.put("oid", oid);
                    HttpUtils_2.getInstance().postVolley(what, this, "https://www.server.example/front.php/servant/orderSuccess", "CANCLE_ORDER",
                            mArrayMap, volleyInterface);
				}
                break;
        }
    }

    /**
     * Caches a row's two text views in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView title;
        TextView price;
    }

    /**
     * Keeps its own reference to the package list and reads rows from it by position.
     */
    private class MyAdapter extends MyBaseAdapter<MyOrderDetailsInfo.SetmealInfo> {

        private List<MyOrderDetailsInfo.SetmealInfo> mList;

        public MyAdapter(Context context, List<MyOrderDetailsInfo.SetmealInfo> list) {
            super(context, list);
            mList = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // A new row is inflated only when the list offers no recycled view; otherwise the
            // cached holder is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_single_list, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.sing_information_mergr_list_tc);
                viewHolder.price = (TextView) convertView.findViewById(R.id.sing_information_mergr_list_jg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MyOrderDetailsInfo.SetmealInfo si = mList.get(position);
            viewHolder.title.setText(si.smtitle);
            // Price line, for example smuprice "30" with smunit "h" gives "￥30.00/h".
            viewHolder.price.setText("￥" + si.smuprice + ".00/" + si.smunit);

            return convertView;
        }
    }

    /**
     * 设置listview的高度
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {

        // Measures every row and sets the list's height to the total, so all rows are laid out at
        // once. For example, 3 rows of 60px with a 2px divider give 180 + 2 * 2 = 184.
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter, the layout is left unchanged.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;// 总高度

        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // A list of n rows has n - 1 dividers. This helper is called only after the package list
        // is checked to be non-empty.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);
    }

}
