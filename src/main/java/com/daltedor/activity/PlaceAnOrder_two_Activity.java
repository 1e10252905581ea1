/*
 * Lets a signed-in user build and pay for an order for one listing. On every resume it fetches the
 * listing details, and it fills the header, rating, coupon badge and image pager from the reply.
 * Pickers opened with startActivityForResult feed shared fields: custom items and a package
 * (request 2), a coupon (3) and a beneficiary (4). The pay button posts the order (what 101). Then
 * either the server is told at once that payment comes after service, or a background task fetches
 * a charge for the payment screen. Whatever the payment outcome, a paySuccess post (what 102)
 * records it and returns to MenuActivity.
 */
package com.daltedor.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseActivity;
import com.daltedor.base.BaseInfo;
import com.daltedor.info.OrderInfo;
import com.daltedor.info.SerializableList;
import com.daltedor.info.SingleInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.DateTimePickDialogUtil;
import com.daltedor.utils.DateUtils;
import com.daltedor.utils.DialogUtils;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.MyBaseAdapter;
import com.daltedor.utils.PayUtils;
import com.daltedor.utils.SharedPreferencesUtils;
import com.daltedor.utils.ViewPagerUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaceAnOrder_two_Activity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Request code for the payment screen's result; the pickers use 2 for items and packages, 3
	 * for coupons and 4 for the beneficiary.
	 */
	private static final int REQUEST_CODE_PAYMENT = 0;
	private LinearLayout mPackage_selection,mBeneficiary,mCustom_selection,mCoupons,mCheck_time,mDeli;
	private RelativeLayout mUser_comment;
	private TextView mCallPhone_num,mNick,mAddress,mTitle;
	private TextView mComment_num,mCheck_time_text,mReal_total,mCoupon_num,mDeli_text,mBeneficiary_text,mDeli_text_right;
	private RatingBar mStar; 
	private RadioButton mPay_ali,mPay_weixin,mPay_service;
	private Button mPay;
	private SingleInfo.singleInfo mInfo;
	/**
	 * id comes from the "jid" extra and is sent as the order target, mTCid is the chosen package
	 * id, bid the beneficiary id, cid the coupon id, and oid is the order id returned by the
	 * commit reply.
	 */
	private String id,mTCid,sid,uname,PayType,cid,bid,oid;
	/**
	 * what is the request code of the next Volley post and selects the branch in onMySuccess;
	 * paystate is 1 when paid, 0 when payment failed and 2 for pay-after-service, and picks the
	 * toast shown in case 102.
	 */
	private int what,paystate;

	private EditText mRemark;
	private Intent mIntent;
	/**
	 * Rebuilt on every pay click from ids plus mTCid and sent as the JSON "setmeal" array.
	 */
	private List<Integer> mId;
	private ArrayList<String> ids;

	/**
	 * Replaced with a new map before each request, so parameters never leak from one post into the
	 * next.
	 */
	private ArrayMap<String, String> mArrayMap;
	/**
	 * Set after the first detail load, so the image pager is filled once even though onResume
	 * refetches the details every time.
	 */
	private boolean isImg;
    /**
     * Both hold whole numbers as strings: the coupon discount and the sum of the picker totals
     * before the discount.
     */
    private String mCoupons_Total,mTotal_money;
    /** The last total of each picker, by its type: 1 custom items, 2 package. */
    private int[] mPicked = new int[3];
    private TextView mCoupons_price;
    private ListView mListview;
    
	/**
	 * Every post in this activity shares this callback; the what code tells the detail load (100),
	 * the order commit (101) and the payment report (102) apart.
	 */
	private VolleyInterface volleyInterface = new VolleyInterface(this,
			VolleyInterface.mListener, VolleyInterface.mErrorListener) {

		@Override
		public void onMySuccess(int what, String response) {
			SingleInfo detail;// 所有
			OrderInfo oi;
			BaseInfo bi;// 基本数据
			switch (what) {
			case 100:
				detail = GsonUtils.jsonToBean(response, SingleInfo.class);
				if (detail.code == 0) {
					setData(detail);
				} else {
					setToast(detail.message);
				}
				DialogUtils.getIntence().DialogDismiss();
				break;
			case 101:
				System.out.println("提交订单返回数据--->" + response);
				oi = GsonUtils.jsonToBean(response, OrderInfo.class);
				// The order counts as accepted only when code is 0 and the message is exactly
				// "SUCCESS"; otherwise the server's message is shown.
				if (oi.code == 0 && "SUCCESS".equals(oi.message)) {
					OrderInfo.orderInfo orderInfo = oi.list;
					if (!TextUtils.isEmpty(orderInfo.oid)) {
						oid = orderInfo.oid;
						// Pay-after-service skips the payment SDK and reports ispayed 2 and status
						// 1 straight away; paystate 2 makes case 102 show the not-paid toast.
						if (mPay_service.isChecked()) {
							setToast("订单提交成功");
							mArrayMap = new ArrayMap<String, String>();
							mArrayMap.put("ispayed", "2");
							mArrayMap.put("status", "1");
							paystate = 2;
							mArrayMap.put("oid", oid);
							HttpUtils_2.getInstance().postVolley(102,
									PlaceAnOrder_two_Activity.this,
									"https://www.shop.example/front.php/servant/paySuccess", "PAY_SUCCESS",
									mArrayMap, volleyInterface);
						} else {
							// Drops the first character of the displayed total, the currency sign,
							// so "￥370" becomes the amount 370. It is the discounted total, not
							// mTotal_money.
							String money = mReal_total.getText().toString()
									.trim()
									.substring(
											1,
											mReal_total.getText().toString()
													.trim().length());
							int amount = Integer.parseInt(money);
							// 开启一个新线程，获取ping++ SDK 所需要的charge 对象
							new PaymentTask().execute(new PayUtils.PaymentRequest(oid,
									PayType, amount));
						}
					} else {
						DialogUtils.getIntence().DialogDismiss();
						setToast("订单提交失败");
					}
				} else {
					DialogUtils.getIntence().DialogDismiss();
					setToast(oi.message);
				}
				break;
			case 102:
				System.out.println("支付成功返回的值--->" + response);
				// The toast comes from the local paystate, not the server reply, so it reflects
				// what the payment screen or the charge request reported.
				if (paystate == 1) {
					setToast("支付成功");
				} else if (paystate == 0) {
					setToast("支付失败");
				} else {
					setToast("未支付");
				}
				bi = GsonUtils.jsonToBean(response, BaseInfo.class);
				// Codes 0 and 1 both open MenuActivity with order_success 1 and close this screen;
				// any other code leaves the user here.
				if (bi.code == 0) {
					DialogUtils.getIntence().DialogDismiss();
					mIntent.putExtra("order_success", 1);
					mIntent.setClass(PlaceAnOrder_two_Activity.this,
							MenuActivity.class);
					startActivity(mIntent);
					finish();
				} else if (bi.code == 1) {
					mIntent.putExtra("order_success", 1);
					mIntent.setClass(PlaceAnOrder_two_Activity.this,
							MenuActivity.class);
					startActivity(mIntent);
					finish();
					DialogUtils.getIntence().DialogDismiss();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onMyError(int what, VolleyError error) {
			setToast("网络异常，请检查网络");
			DialogUtils.getIntence().DialogDismiss();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_an_order_2);
		mCoupons_Total = getIntent().getStringExtra("coupons_total");
		cid = getIntent().getStringExtra("coupons_id");
		// A single Intent is reused for every launch in this activity, so extras put for one
		// screen, such as "coupons" or "type", are still present in later launches.
		mIntent = new Intent();
		id = getIntent().getStringExtra("jid");
		ids = new ArrayList<String>();
		mId = new ArrayList<Integer>();
		setHeaderTitle("下单");
		setHeaderBack();
		initView();
		initListener();

	}

	@Override
	protected void onResume() {
		// The details are fetched again on every resume, including the return from each picker;
		// the loading dialog shown here is cleared in case 100 or onMyError.
		what = 100;
		mArrayMap = new ArrayMap<String, String>();
		mArrayMap.put("id", id);
		if (MyApplication.getLogin()) {
			mArrayMap.put("uid", SharedPreferencesUtils.getString(this, "uid"));
		}
		mArrayMap.put("nav",getIntent().getStringExtra("nav"));
		HttpUtils_2.getInstance().postVolley(what, PlaceAnOrder_two_Activity.this,
				"https://www.shop.example/front.php/servant/orderlist", "SINGLE", mArrayMap, volleyInterface);
		DialogUtils.getIntence().DialogShow(this);
		// The coupon label is rebuilt from mCoupons_Total, which starts from the incoming extra
		// and is later replaced by the coupon picker's result.
		if(TextUtils.isEmpty(mCoupons_Total)){
			mCoupons_price.setText("抵消0元");
		}else{
			mCoupons_price.setText("抵消"+mCoupons_Total+"元");
		}
		super.onResume();
	}

	// 控件初始化
	private void initView() {
		mPackage_selection = (LinearLayout) findViewById(R.id.place_an_order_two_package_selection);
		mCustom_selection = (LinearLayout) findViewById(R.id.place_an_order_two_custom_selection);
		mCoupons = (LinearLayout) findViewById(R.id.place_an_order_two_coupons);
		mUser_comment = (RelativeLayout) findViewById(R.id.merge_user_comment);
		mCheck_time = (LinearLayout) findViewById(R.id.place_an_order_two_check_time);
		mCheck_time_text = (TextView) findViewById(R.id.place_an_order_two_check_time_text);
		mPay = (Button) findViewById(R.id.pay);
		mCallPhone_num = (TextView) findViewById(R.id.place_an_order_shop_phone);
		mNick = (TextView) findViewById(R.id.place_an_order_shop_name);
		mAddress = (TextView) findViewById(R.id.place_an_order_shop_address);
		mComment_num = (TextView) findViewById(R.id.place_an_order_user_number);
		mStar = (RatingBar) findViewById(R.id.place_an_order_user_star);
		mReal_total = (TextView) findViewById(R.id.place_an_order_real_payment_price);
		mPay_ali = (RadioButton) findViewById(R.id.place_an_order_alipay_rb);
		mPay_weixin = (RadioButton) findViewById(R.id.place_an_order_micro_channel_pay_rb);
		mPay_service = (RadioButton) findViewById(R.id.place_an_order_service_after_pay_rb);
		mRemark = (EditText) findViewById(R.id.place_an_order_remark_text);
		mCoupon_num = (TextView) findViewById(R.id.merge_2_coupons_num);
		mBeneficiary = (LinearLayout) findViewById(R.id.merge_one_beneficiary);
		mBeneficiary_text = (TextView) findViewById(R.id.place_an_order_beneficiary_text);
		mDeli = (LinearLayout) findViewById(R.id.place_an_order_two_package_deli);
		mDeli_text = (TextView) findViewById(R.id.place_an_order_two_package_deli_text);
		mDeli_text_right = (TextView) findViewById(R.id.place_an_order_two_package_deli_text_right);
		mListview = (ListView) findViewById(R.id.merge_2_list);
		mCoupons_price = (TextView) findViewById(R.id.merge_2_coupons);
		mTitle = (TextView) findViewById(R.id.place_an_order_service_introduction);
	}

	// 添加监听
	private void initListener() {
		mPackage_selection.setOnClickListener(this);
		mCoupons.setOnClickListener(this);
		mUser_comment.setOnClickListener(this);
		mCheck_time.setOnClickListener(this);
		mPay.setOnClickListener(this);
		mCustom_selection.setOnClickListener(this);
		mBeneficiary.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.merge_user_comment:
			if(MyApplication.getLogin()){
				mIntent.putExtra("sid", sid);
				mIntent.setClass(this, CommentActivity.class);
			}else{
				mIntent.setClass(this, LoginActivity.class);
			}
			startActivity(mIntent);
			break;
		// Checks run in order: login, payment channel, at least one item or package, service time,
		// then beneficiary. Each failed check shows a toast and sends nothing.
		case R.id.pay:
			if(MyApplication.getLogin()){
				mArrayMap = new ArrayMap<String, String>();
				mId.clear();
				if (!mPay_ali.isChecked() && !mPay_weixin.isChecked()
						&& !mPay_service.isChecked()) {
					setToast("请选择支付方式");
				} else {
					// Online channels send ispayed 0 and set PayType for the charge request;
					// pay-after-service sends ispayed 2 and leaves PayType unchanged.
					if (mPay_ali.isChecked()) {
						mArrayMap.put("ispayed", "0");
						PayType = "alipay";
					} else if (mPay_weixin.isChecked()) {
						PayType = "wx";
						mArrayMap.put("ispayed", "0");
					} else if (mPay_service.isChecked()) {
						mArrayMap.put("ispayed", "2");
					}
					what = 101;
					mArrayMap.put("id", id);
					// For example, ids ["3","7"] and mTCid "12" give mId [3, 7, 12], which Gson
					// sends as "[3,7,12]".
					if (ids.size() != 0) {
						for (String string : ids) {
							mId.add(Integer.parseInt(string));
						}
					}
					if (!TextUtils.isEmpty(mTCid)) {
						mId.add(Integer.parseInt(mTCid));
					}
					// This check runs after mId is filled, but it looks at the sources, so an
					// order always carries at least one item or package id.
					if(ids.size()==0&&TextUtils.isEmpty(mTCid)){
						setToast("请选择服务项目");
						return;
					}
					mArrayMap.put("setmeal", new Gson().toJson(mId).toString());

					mArrayMap.put("mcount", "1");
					if (!TextUtils.isEmpty(mCheck_time_text.getText().toString()
							.trim())) {
						// The picked date-time text is turned into a value by DateUtils and sent
						// as a string.
						mArrayMap
								.put("stime",
										""
												+ DateUtils
														.getStringToDate(mCheck_time_text
																.getText()
																.toString()
																.trim()));
						// totalprice uses the same first-character strip as the payment amount, so
						// the server gets the discounted figure.
						mArrayMap
								.put("totalprice",
										mReal_total.getText().toString()
												.trim().substring(1,mReal_total.getText().toString()
												.trim().length()));
						mArrayMap.put("endtime", "");
						mArrayMap.put("buyer", SharedPreferencesUtils.getString(
								this, "uid")); // 获取的时候，这要填的是uid
						mArrayMap.put("nav", getIntent().getStringExtra("nav"));
						// An empty string is sent when no coupon was chosen, so the key is always
						// present.
						if(!TextUtils.isEmpty(cid)){
							mArrayMap.put("coupon", cid);
						}else{
							mArrayMap.put("coupon", "");
						}
						if(TextUtils.isEmpty(bid)){
							setToast("请选择受益人");
						}else{
							mArrayMap.put("care", bid);
							mArrayMap.put("memo", mRemark.getText().toString().trim());
							HttpUtils_2.getInstance().postVolley(what, this,
									"https://www.shop.example/front.php/servant/orderbuy", "COMMIT_ORDER",
									mArrayMap, volleyInterface);
							DialogUtils.getIntence().DialogShow(this);
						}
					}else{
						setToast("请输入服务时间");
					}
				}
			}else{
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		// Opens MenuActivity in beneficiary mode; the result comes back under request code 4.
		case R.id.merge_one_beneficiary:
			mIntent.putExtra("coupons", 0);
			mIntent.putExtra("beneficiary", 1);
			mIntent.putExtra("beneficiary_type", 1);
			mIntent.setClass(this, MenuActivity.class);
			startActivityForResult(mIntent, 4);
			break;
		// The custom-items and package pickers share request code 2; the result's "type" extra (1
		// or 2) tells them apart.
		case R.id.place_an_order_two_custom_selection:
			if(MyApplication.getLogin()){
				mIntent.putExtra("type", 1);
				mIntent.putExtra("sid", id);
				mIntent.setClass(this, physical_examination_choice_activity.class);
				startActivityForResult(mIntent, 2);
			}else{
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.place_an_order_two_package_selection:
			if(MyApplication.getLogin()){
				mIntent.putExtra("type", 2);
				mIntent.putExtra("sid", id);
				mIntent.setClass(this, physical_examination_choice_activity.class);
				startActivityForResult(mIntent, 2);
			}else{
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		// The picker writes the chosen time into mCheck_time_text, and the pay handler reads it
		// back from there.
		case R.id.place_an_order_two_check_time:
			if(MyApplication.getLogin()){
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						this);
				dateTimePicKDialog.setType(this, 1, null);
				dateTimePicKDialog.dateTimePicKDialog(mCheck_time_text);
			}else{
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.place_an_order_two_coupons:
			if(MyApplication.getLogin()){
				// Only one coupon may be applied: once mCoupons_Total is set, from the extra or an
				// earlier pick, the picker is blocked.
				if(TextUtils.isEmpty(mCoupons_Total)){
					mIntent.putExtra("coupons", 1);
					mIntent.putExtra("beneficiary", 0);
					mIntent.putExtra("coupons_type", 1);
					mIntent.putExtra("nav", getIntent().getStringExtra("nav"));
					mIntent.setClass(this, MenuActivity.class);
					startActivityForResult(mIntent, 3);
				}else{
					setToast("已使用过优惠券");
				}
			}else{
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Restores the pay listener that PaymentTask.onPreExecute removes, whatever result
		// arrives.
		mPay.setOnClickListener(this);
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				String total = data.getStringExtra("total");
				int type = data.getIntExtra("type", -1);
				if (type == 1) {
					// The picked item rows come from MyApplication.getList(), not from the result
					// intent; only their ids travel in the intent.
					ids = data.getStringArrayListExtra("id");
					List<SerializableList> list = MyApplication.getList();
					mListview.setVisibility(View.VISIBLE);
					if(list!=null){
						mListview.setAdapter(new MyAdapter(this, list));
					}
					setListViewHeightBasedOnChildren(mListview);
				} else if (type == 2) {
					final String title = data.getStringExtra("title");
					final String company = data.getStringExtra("company");
					// A package pick replaces any earlier package, because mTCid holds a single
					// id.
					mTCid = data.getStringExtra("id");
					if(!TextUtils.isEmpty(mTCid)){
						mDeli.setVisibility(View.VISIBLE);
						mDeli_text.setText(title);
						mDeli_text_right.setText(total+"/"+company);
					}
				}
				// Each picker keeps its own last total. For example, items 120 and package 300
				// give "420"; a coupon of 50 shows ￥370, and a coupon of 500 shows ￥0 because of
				// the max.
				if(!TextUtils.isEmpty(total)){
					mPicked[type] = Integer.parseInt(total);
					mTotal_money = "" + (mPicked[1] + mPicked[2]);
					if(!TextUtils.isEmpty(mCoupons_Total)){
						mReal_total.setText("￥" + Math.max(0, Integer.parseInt(mTotal_money) - Integer.parseInt(mCoupons_Total)));
					}else{
						mReal_total.setText("￥" + mTotal_money);
					}
				}else{
					setToast("请选择服务项目");
				}
			} else if (requestCode == REQUEST_CODE_PAYMENT) {
				// The payment screen returns "pay_result"; only the exact value "success" counts
				// as paid.
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg");
				String extraMsg = data.getExtras().getString("extra_msg");
				mArrayMap = new ArrayMap<String, String>();
				// Paid sends ispayed 1 and status 1; anything else sends 0 and 0, and paystate
				// mirrors the outcome for the toast in case 102.
				if ("success".equals(result)) {
					mArrayMap.put("ispayed", "1");
					mArrayMap.put("status", "1");
					paystate = 1;
				} else {
					mArrayMap.put("ispayed", "0");
					mArrayMap.put("status", "0");
					paystate = 0;
				}
				what = 102;
				mArrayMap.put("oid", oid);
				HttpUtils_2.getInstance().postVolley(what, this,
						"https://www.shop.example/front.php/servant/paySuccess", "PAY_SUCCESS", mArrayMap,
						volleyInterface);
				PayUtils.showMsg(result, errorMsg, extraMsg, this);
			} else if(requestCode == 3){
				mCoupons_Total = data.getStringExtra("money");
				cid = data.getStringExtra("id");
				if(!TextUtils.isEmpty(mTotal_money)){
					mReal_total.setText("￥"
							+ Math.max(0, Integer.parseInt(mTotal_money) - Integer
									.parseInt(mCoupons_Total)));
				}else{
					setToast("请选择服务项目");
				}
			}else if(requestCode == 4&&resultCode==RESULT_OK){
				String name = data.getStringExtra("name");
				String nick = data.getStringExtra("nick");
				bid = data.getStringExtra("id");
				// The label shows "nick(name)" only when an id came back, and bid is what the pay
				// check requires.
				if(!TextUtils.isEmpty(bid)){
					mBeneficiary_text.setText(nick+"("+name+")");
				}
			}
		}
	}

	@Override
	protected void onStop() {
		// Cancels any queued Volley requests tagged "SUBMIT_ORDER" when the activity stops.
		MyApplication.getHttpVolley().cancelAll("SUBMIT_ORDER");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared image pager once this screen is destroyed.
		ViewPagerUtils.getIntance().setRunning(false);
	}

	// 设置数据
	private void setData(SingleInfo detail) {
		List<SingleInfo.singleInfo> infos = detail.list;
		for (SingleInfo.singleInfo info : infos) {
			mInfo = new SingleInfo.singleInfo();
			mInfo.sid = info.sid;
			mInfo.name = info.name;
			mInfo.nike = info.nike;
			mInfo.sertitle = info.sertitle;
			mInfo.serbrief = info.serbrief;
			mInfo.ecore = info.ecore;
			mInfo.evanum = info.evanum;
			mInfo.birthaddr = info.birthaddr;
			mInfo.worktime = info.worktime;
			mInfo.age = info.age;
			mInfo.phone = info.phone;
			mInfo.address = info.address;
			mInfo.imgsrc = info.imgsrc;
			mInfo.price = info.price;
			mInfo.smunit = info.smunit;
			mInfo.count = info.count;
		}
		sid = mInfo.sid;
		mTitle.setText(mInfo.sertitle);
		// The coupon badge is hidden when count is empty or "0" and otherwise reads "<count>张优惠券".
		if(TextUtils.isEmpty(mInfo.count)){
			mCoupon_num.setVisibility(View.GONE);
		}else{
			if (Integer.parseInt(mInfo.count) == 0) {
				mCoupon_num.setVisibility(View.GONE);
			} else {
				mCoupon_num.setVisibility(View.VISIBLE);
				mCoupon_num.setText(mInfo.count + "张优惠券");
			}
		}
		mCallPhone_num.setText(mInfo.phone);
		uname = mInfo.nike;
		mNick.setText(mInfo.nike);
		mAddress.setText(mInfo.address);
		// A missing review count shows "(0)" and a missing score shows five stars.
		if (!TextUtils.isEmpty(mInfo.evanum)) {
			mComment_num.setText("(" + mInfo.evanum + ")");
		} else {
			mComment_num.setText("(" + "0" + ")");
		}
		if (!TextUtils.isEmpty(mInfo.ecore)) {
			mStar.setRating(Float.parseFloat(mInfo.ecore));
		} else {
			mStar.setRating(5.0f);
		}
		List<SingleInfo.imgs> imgsrcs = mInfo.imgsrc;
		if (!isImg) {
			ViewPagerUtils.getIntance().setData(this, imgsrcs);
			isImg = true;
		}
	}
	
	/**
	 * Measures every row the adapter returns and sets the ListView height to their sum plus the
	 * dividers. For example, 3 rows of 60 px with 2 px dividers give 180 + 2 × 2 = 184.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Shows each picked item as its title and "total/sumnut"; it keeps its own reference to the
	 * list it was given.
	 */
	private class MyAdapter extends  MyBaseAdapter<SerializableList>{

		private List<SerializableList> mList;

		public MyAdapter(Context context, List<SerializableList> list) {
			super(context, list);
			mList = list;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is passed in; recycled rows reuse
			// the holder stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_single_list,
						null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.sing_information_mergr_list_tc);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.sing_information_mergr_list_jg);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			SerializableList sf = mList.get(position);
			viewHolder.title.setText(sf.title);
			viewHolder.price.setText(sf.total+"/"+sf.sumnut);
			return convertView;
		}
	}
	/**
	 * Holds the two row TextViews so findViewById runs only once per inflated row.
	 */
	private class ViewHolder{
		TextView title,price;
	}
	
	//ping++支付
	public class PaymentTask extends AsyncTask<PayUtils.PaymentRequest, Void, String> {

        /**
         * Detaches the pay listener while the charge is requested, so a second order cannot be
         * started; it is reattached on failure or in onActivityResult.
         */
        @Override
        protected void onPreExecute() {
            mPay.setOnClickListener(null);
        }

        @Override
        protected String doInBackground(PayUtils.PaymentRequest... pr) {
            PayUtils.PaymentRequest paymentRequest = pr[0];

            String data = null;
            try {
				data = PayUtils.postJson(URL, paymentRequest.orderNo,
						paymentRequest.channel, paymentRequest.amount,
						getIntent().getStringExtra("title"), uname);
			} catch (Exception e) {
				e.printStackTrace();
			}
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            // No charge means the payment is reported to the server as failed (paystate 0, ispayed
            // 0, status 0) through the same case 102 path as a real result.
            if (data == null) {
                PayUtils.showMsg("请求出错", "请检查URL", "URL无法获取charge", PlaceAnOrder_two_Activity.this);
                mPay.setOnClickListener(PlaceAnOrder_two_Activity.this);
                mArrayMap = new ArrayMap<String, String>();
				paystate = 0;
				mArrayMap.put("ispayed", "0");
				mArrayMap.put("status", "0");
				what = 102;
				mArrayMap.put("oid", oid);
				HttpUtils_2.getInstance().postVolley(what, PlaceAnOrder_two_Activity.this,
						"https://www.shop.example/front.php/servant/paySuccess", "PAY_SUCCESS", mArrayMap,
						volleyInterface);
            }
            else {
                Log.d("charge", data);

                // The charge is passed to WXPayEntryActivity inside this app's package, and its
                // outcome returns to onActivityResult under REQUEST_CODE_PAYMENT.
                Intent intent = new Intent();
                String packageName = getPackageName();
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");

                intent.setComponent(componentName);
                // 设置charge
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            }
        }
    }

}
