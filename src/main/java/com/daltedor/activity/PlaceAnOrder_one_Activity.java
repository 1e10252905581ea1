/*
 * Shows an order form for one service item, lets the user choose a package, coupon, beneficiary,
 * service time, quantity and payment method, and submits the order. Every server reply arrives in
 * volleyInterface and is routed by request code: 100 fills the page, 101 handles the order
 * submission and 102 handles the report of the payment status. For online payment, a successful
 * submission starts PaymentTask, which fetches a charge in the background and launches the payment
 * screen; onActivityResult then posts the payment status as request 102, whose handler shows a
 * toast and opens MenuActivity. The shared fields mArrayMap, what, oid and paystate carry state
 * between these steps. The amount to pay is parsed back out of the mPay text, so that text must
 * always be "￥" followed by an integer.
 */
package com.daltedor.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.daltedor.info.SingleInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.DateTimePickDialogUtil;
import com.daltedor.utils.DateUtils;
import com.daltedor.utils.DialogUtils;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.PayUtils;
import com.daltedor.utils.PhoneUtils;
import com.daltedor.utils.SharedPreferencesUtils;
import com.daltedor.utils.ViewPagerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下单
 */
public class PlaceAnOrder_one_Activity extends BaseActivity implements
		View.OnClickListener {
	private EditText mNumber_input;
	private ImageView mNumber_add;
	private ImageView mNumber_sub;
	private TextView mTitle;
	private RelativeLayout mUser_comment;
	private LinearLayout mSelect;
	private TextView mCallPhone_num;
	private ImageView mCallPhone;
	private TextView mCoupons_price;
	private LinearLayout mCoupons;
	private LinearLayout mChecked_in_time;
	private TextView mTime_text;
	private TextView mTotal_price;
	private Button mPay_comment;
	private TextView mNick;
	private TextView mAddress;
	private TextView mComment_num;
	private RatingBar mStar;
	private TextView mPay;
	private RadioButton mPay_ali;
	private RadioButton mPay_weixin;
	private RadioButton mPay_service;
	private EditText mRemark;
	private TextView mService_jieshao;
	private Intent mIntent;
	/**
	 * Holds a copy of the last entry in the most recent detail response; setData fills every
	 * header view from it.
	 */
	private SingleInfo.singleInfo mInfo;
	private String id;
	private String sid;
	/**
	 * Parameters for the next request; it is replaced with a fresh map before each post, so each
	 * request builds its own set.
	 */
	private ArrayMap<String, String> mArrayMap;
	private String uname;
	private TextView mCompany;
	/**
	 * Coupon discount as a string, taken from the launch intent or the coupon picker; while it is
	 * non-empty, the coupon row refuses to open the picker again.
	 */
	private String mCoupns_total;
	/**
	 * Makes sure the image pager is filled only once, although onResume reloads the details on
	 * every return to this screen.
	 */
	private boolean isImg;
	private TextView mCoupon_num;
	/**
	 * Order id from a successful submission; every later payment-status report sends it.
	 */
	private String oid;
	/**
	 * Outcome read by the request-102 handler to choose its toast: 1 paid, 0 failed, 2 pay after
	 * service.
	 */
	private int paystate;
	private LinearLayout mDeli;
	private LinearLayout mBeneficiary;
	private TextView mBeneficiary_text;
	/**
	 * Beneficiary id returned for request code 4; submission stops with a toast while it is empty.
	 */
	private String bid;
	private TextView mDeli_text;
	private String cid;
	/**
	 * Ids of the chosen package, rebuilt on each package result and holding at most one id; it is
	 * sent as JSON in "setmeal".
	 */
	private List<Integer> mId;
	private TextView mDeli_jg;
	/**
	 * Unit price of the chosen package as a string; getTotal multiplies it by the quantity.
	 */
	private String mPackage_price;
	/**
	 * Payment channel string ("alipay" or "wx") that PaymentTask sends; it is set only for the two
	 * online payment buttons.
	 */
	private String PayType;
	private static String URL = "https://203.0.113.10/pay/index.php";
	/**
	 * Request code passed with the next post; volleyInterface switches on the code it gets back.
	 */
	private int what;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_an_order_1);
		// Extras from the launch intent: a coupon that may already be applied, its id, and the
		// item id used by every request.
		mCoupns_total = getIntent().getStringExtra("coupons_total");
		cid = getIntent().getStringExtra("coupons_id");
		mIntent = new Intent();
		id = getIntent().getStringExtra("jid");
		setHeaderTitle("下单");
		setHeaderBack();
		initView();
		// No package is chosen yet, so getTotal returns 0 here.
		mTotal_price.setText("￥" + getTotal());
		initListener();
		mNumber_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: package price 50, quantity 3 and coupon 20 give a total of ￥150 and a
				// payment of ￥130; with a coupon of 200, Math.max keeps the payment at ￥0.
				mTotal_price.setText("￥" + getTotal());
				if (!TextUtils.isEmpty(mCoupns_total)) {
					mPay.setText("￥" + Math.max(0, getTotal() - Integer.parseInt(mCoupns_total)));
				}else {
					mPay.setText("￥" + getTotal());
				}
				// Calling setText inside this callback runs the callback again, so an empty field
				// becomes "0" and anything over 100 becomes "100", and the prices are then
				// recomputed from the corrected value.
				if(TextUtils.isEmpty(mNumber_input.getText().toString().trim())){
					mNumber_input.setText("0");
				}else if (Integer.parseInt(mNumber_input.getText().toString().trim()) > 100) {
					mNumber_input.setText("100");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Whole-number total before the coupon: the package price times the quantity, for example "50"
	 * times "3" gives 150. It returns 0 when the quantity field is empty or no package has been
	 * chosen.
	 */
	private int getTotal() {
		if (!TextUtils.isEmpty(mNumber_input.getText().toString().trim())) {
			if (!TextUtils.isEmpty(mPackage_price)) {
				return Integer.parseInt(mPackage_price)
						* Integer.parseInt(mNumber_input.getText().toString()
								.trim());
			}
			return Integer.parseInt(mNumber_input.getText().toString().trim())
					* 0;
		}
		return 0;
	}

	private void initView() {
		mNumber_input = (EditText) findViewById(R.id.place_an_order_number_input);
		mNumber_add = (ImageView) findViewById(R.id.place_an_order_number_add);
		mNumber_sub = (ImageView) findViewById(R.id.place_an_order_number_subtract);
		mUser_comment = (RelativeLayout) findViewById(R.id.merge_user_comment);
		mCallPhone_num = (TextView) findViewById(R.id.place_an_order_shop_phone);
		mCallPhone = (ImageView) findViewById(R.id.place_an_order_callphone);
		mCoupons = (LinearLayout) findViewById(R.id.merger_one_coupons);
		mChecked_in_time = (LinearLayout) findViewById(R.id.merge_one_check_in_time);
		mTime_text = (TextView) findViewById(R.id.place_an_order_time_text);
		mTotal_price = (TextView) findViewById(R.id.place_an_order_price_total_price);
		mPay_comment = (Button) findViewById(R.id.pay);
		mNick = (TextView) findViewById(R.id.place_an_order_shop_name);
		mAddress = (TextView) findViewById(R.id.place_an_order_shop_address);
		mComment_num = (TextView) findViewById(R.id.place_an_order_user_number);
		mStar = (RatingBar) findViewById(R.id.place_an_order_user_star);
		mPay = (TextView) findViewById(R.id.place_an_order_real_payment_price);
		mPay_ali = (RadioButton) findViewById(R.id.place_an_order_alipay_rb);
		mPay_weixin = (RadioButton) findViewById(R.id.place_an_order_micro_channel_pay_rb);
		mPay_service = (RadioButton) findViewById(R.id.place_an_order_service_after_pay_rb);
		mRemark = (EditText) findViewById(R.id.place_an_order_remark_text);
		mService_jieshao = (TextView) findViewById(R.id.place_an_order_service_one);
		mCoupon_num = (TextView) findViewById(R.id.merge_1_coupons_num);
		mSelect = (LinearLayout) findViewById(R.id.merge_one_select);
		mBeneficiary =(LinearLayout) findViewById(R.id.merge_one_beneficiary);
		mBeneficiary_text =(TextView) findViewById(R.id.merge_one_beneficiary_name);
		mDeli_text =(TextView) findViewById(R.id.merge_one_select_deli_text);
		mDeli_jg =(TextView) findViewById(R.id.merge_one_select_deli_text_jg);
		mDeli =(LinearLayout) findViewById(R.id.merge_one_select_deli);
		mCoupons_price = (TextView) findViewById(R.id.merge_1_coupons);
		mCompany = (TextView) findViewById(R.id.merge_1_company);
		mTitle = (TextView) findViewById(R.id.place_an_order_service_introduction);
	}

	private void initListener() {
		mNumber_add.setOnClickListener(this);
		mNumber_sub.setOnClickListener(this);
		mUser_comment.setOnClickListener(this);
		mCallPhone.setOnClickListener(this);
		mCoupons.setOnClickListener(this);
		mChecked_in_time.setOnClickListener(this);
		mPay_comment.setOnClickListener(this);
		mSelect.setOnClickListener(this);
		mBeneficiary.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Most branches send a logged-out user to LoginActivity instead. They reuse the shared
		// mIntent, so extras added by earlier clicks stay on it.
		switch (v.getId()) {
		case R.id.merge_user_comment:
			if (MyApplication.getLogin()) {
				mIntent.putExtra("sid", sid);
				mIntent.setClass(this, CommentActivity.class);				
			}else {
				mIntent.setClass(this, LoginActivity.class);
			}
			this.startActivity(mIntent);
			break;
		case R.id.place_an_order_callphone:
			PhoneUtils.getInstance().CallPhone(this,
					mCallPhone_num.getText().toString().trim());
			break;
		case R.id.pay:
			if (MyApplication.getLogin()) {
				mArrayMap = new ArrayMap<String, String>();
				// Validation happens in a fixed order: payment method, then service time, then
				// beneficiary. The first missing value shows a toast and stops the submission.
				if(mPay_ali.isChecked() || mPay_weixin.isChecked() || mPay_service.isChecked()){							
				}else{
					setToast("请选择支付方式");
					break;
				}
				if (mPay_ali.isChecked()) {
					// "ispayed" is 0 for both online channels and 2 for pay after service.
					mArrayMap.put("ispayed", "0");
					PayType = "alipay";
				}else if (mPay_weixin.isChecked()) {
					PayType = "wx";
					mArrayMap.put("ispayed", "0");
				}else if (mPay_service.isChecked()) {
					mArrayMap.put("ispayed", "2");
				}
				what =101;
				mArrayMap.put("id", id);
				mArrayMap.put("setmeal", new Gson().toJson(mId).toString());
				mArrayMap.put("mcount", mNumber_input.getText().toString().trim());
				if(!TextUtils.isEmpty(mTime_text.getText().toString().trim())){
					// The service time is sent as whatever DateUtils derives from the displayed
					// text, so the text must stay in the format the picker writes.
					mArrayMap.put("stime", DateUtils.getStringToDate(mTime_text.getText().toString().trim())+"");
					System.out.println("服务时间--->"+DateUtils.getStringToDate(mTime_text.getText().toString().trim()));
				}else{
					setToast("请输入服务时间");
					break;
				}
				
				// Removes the first character, the currency sign, so the server gets the
				// discounted amount shown; for example "￥130" becomes "130".
				mArrayMap.put("totalprice", mPay.getText().toString().trim().substring(1, mPay.getText().toString().trim().length()));
				mArrayMap.put("endtime", "");
				mArrayMap.put("buyer",SharedPreferencesUtils.getString(this, "uid"));
				mArrayMap.put("nav", getIntent().getStringExtra("nav"));
				if (!TextUtils.isEmpty(cid)) {
					mArrayMap.put("coupon",cid);
				}else{
					// An empty string is sent when no coupon is applied, so the parameter is
					// always present.
					mArrayMap.put("coupon","");
				}
				if (TextUtils.isEmpty(bid)) {
					setToast("请选择受益人");
					break;
				}
				mArrayMap.put("care", bid);
				mArrayMap.put("memo", mRemark.getText().toString().trim());
				
				// The reply is handled under code 101, and the progress dialog stays open until
				// that handler or onMyError closes it.
				HttpUtils_2.getInstance().postVolley(what, this,
						"https://www.app.example/front.php/servant/orderbuy",
						"COMMIT_ORDER", mArrayMap, volleyInterface);
				DialogUtils.getIntence().setMessage("正在提交订单，请稍后...");
				DialogUtils.getIntence().DialogShow(this);
				
			}else {
				mIntent.setClass(PlaceAnOrder_one_Activity.this, LoginActivity.class);
				this.startActivity(mIntent);
			}
			break;
		case R.id.place_an_order_number_subtract:
			// The minus button stops at 1, although typing can leave 0 in the field.
			int input = Integer.parseInt(mNumber_input.getText().toString()
					.trim()) - 1;
			if (input < 1) {
				input = 1;
			}
			mNumber_input.setText(input+"");
			mTotal_price.setText("￥" + getTotal());
			if (!TextUtils.isEmpty(mCoupns_total)) {
				mPay.setText("￥" + Math.max(0, getTotal() - Integer.parseInt(mCoupns_total)));
			}else {
				mPay.setText("￥" + getTotal());
			}
			break;
		case R.id.place_an_order_number_add:
			// The plus button has no cap of its own; the text watcher that setText triggers clamps
			// values above 100.
			mNumber_input.setText(Integer.parseInt(mNumber_input.getText()
					.toString().trim()) + 1 + "");
			mTotal_price.setText("￥" + getTotal());
			if (!TextUtils.isEmpty(mCoupns_total)) {
				mPay.setText("￥" + Math.max(0, getTotal() - Integer.parseInt(mCoupns_total)));
			}else {
				mPay.setText("￥" + getTotal());
			}
			
			break;
		case R.id.merge_one_select:
			if (MyApplication.getLogin()) {
				mIntent.putExtra("type", 2);
				mIntent.putExtra("sid", id);
				mIntent.setClass(this,physical_examination_choice_activity.class);
				// The result comes back under request code 3 and sets the package, its price and
				// mId.
				this.startActivityForResult(mIntent, 3);
			}else {
				mIntent.setClass(this,LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.merger_one_coupons:
			if (MyApplication.getLogin()) {
				// A coupon can be picked only when none is applied; the choice returns under
				// request code 2.
				if (TextUtils.isEmpty(mCoupns_total)) {
					mIntent.putExtra("coupons", 1);
					mIntent.putExtra("beneficiary", 0);
					mIntent.putExtra("coupons_type", 1);
					mIntent.putExtra("nav", getIntent().getStringExtra("nav"));
					mIntent.setClass(this, MenuActivity.class);
					this.startActivityForResult(mIntent, 2);
				} else {
					setToast("优惠券过已使用");
				}
			} else {
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.merge_one_check_in_time:
			if (MyApplication.getLogin()) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						this);
				dateTimePicKDialog.setType(this,1,null);
				// The picker writes the chosen time into mTime_text, which the submit branch reads
				// back.
				dateTimePicKDialog.dateTimePicKDialog1(mTime_text);
			} else {
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.merge_one_beneficiary :
			if (MyApplication.getLogin()) {
				mIntent.putExtra("coupons", 0);
				mIntent.putExtra("beneficiary", 1);
				mIntent.putExtra("beneficiary_type", 1);
				mIntent.setClass(this, MenuActivity.class);
				// The chosen beneficiary returns under request code 4 and sets bid.
				this.startActivityForResult(mIntent, 4);
			} else {
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		}
	}

	/**
	 * The same callback object is passed to every post in this screen, so the code given to each
	 * post is the only thing that tells the replies apart.
	 */
	private VolleyInterface volleyInterface = new VolleyInterface(this,
			VolleyInterface.mListener, VolleyInterface.mErrorListener) {

		@Override
		public void onMySuccess(int what, String result) {
			switch (what) {
			case 100:
				System.out.println("下单页面一--->" + result);
				// The item-detail reply: on code 0 setData fills the page and closes the dialog;
				// otherwise the dialog closes and the server message is shown.
				SingleInfo detail = GsonUtils.jsonToBean(result,
						SingleInfo.class);
				if (detail.code == 0) {
					setData(detail);
				} else {
					DialogUtils.getIntence().DialogDismiss();
					setToast(detail.message);
				}
				break;
			case 101:
				System.out.println("提交订单返回数据--->"+result);
				OrderInfo oi = GsonUtils.jsonToBean(result, OrderInfo.class);
				// The order goes ahead only when the code is 0, the message is "SUCCESS" and an
				// order id is present; every other case closes the dialog and shows a toast.
				if (oi.code == 0) {
					if ("SUCCESS".equals(oi.message)) {
						OrderInfo.orderInfo orderInfo = oi.list;
						if (!TextUtils.isEmpty(orderInfo.oid)) {
							oid = orderInfo.oid;
							// Pay after service skips the payment step and reports status "1" at
							// once, with paystate 2.
							if (mPay_service.isChecked()) {
								setToast("订单提交成功");
								DialogUtils.getIntence().DialogDismiss();
								mArrayMap = new ArrayMap<String, String>();
								mArrayMap.put("ispayed", "2");
								mArrayMap.put("status", "1");
								paystate = 2;
								mArrayMap.put("oid", oid);
								HttpUtils_2.getInstance().postVolley(102, PlaceAnOrder_one_Activity.this,
										"https://www.app.example/front.php/servant/paySuccess", "PAY_SUCCESS",
										mArrayMap, volleyInterface);
								return;
							}
							// The amount is parsed from the mPay text in the same way as
							// totalprice, so both show the same discounted figure.
							int amount =Integer.parseInt( mPay.getText().toString().trim().substring(1, mPay.getText().toString().trim().length()));
							new PaymentTask().execute(new PayUtils.PaymentRequest(oid, PayType, amount));
						}else {
							DialogUtils.getIntence().DialogDismiss();
							setToast("订单提交失败");
						}
					}else {
						DialogUtils.getIntence().DialogDismiss();
						setToast(oi.message);
					}
				}else {
					DialogUtils.getIntence().DialogDismiss();
					setToast(oi.message);
				}
					break;
			case 102:
				System.out.println("支付成功返回的值--->"+result);
				// The reply is parsed, but the toast depends only on paystate set earlier. The
				// handler then always opens MenuActivity with "order_success" and closes this
				// screen, whatever the server returned.
				BaseInfo info = GsonUtils.jsonToBean(result, BaseInfo.class);
				if (paystate ==1) {
					setToast("订单处理成功");
				} else if (paystate == 0) {
					setToast("订单处理失败");
				}else {
					setToast("未支付");
				}
				Intent intent = new Intent();
				intent.putExtra("order_success", 1);
				intent.setClass(PlaceAnOrder_one_Activity.this, MenuActivity.class);
				startActivity( intent );
				finish();
				DialogUtils.getIntence().DialogDismiss();
				break;
			default:
				break;
			}
		}

		@Override
		public void onMyError(int what, VolleyError error) {
			// Any network failure in any of the three requests shows the same toast and closes the
			// dialog.
			setToast("网络异常，请检查网络");
			DialogUtils.getIntence().DialogDismiss();
		}
	};

	
	@Override
	protected void onResume() {
		// Reloads the item details on every resume, including returns from the pickers, so the
		// shop data is refreshed each time.
		what = 100;
		mArrayMap = new ArrayMap<String, String>();
		mArrayMap.put("id", id);
		if (MyApplication.getLogin()) {
			mArrayMap.put("uid", SharedPreferencesUtils.getString(this, "uid"));
		}
		mArrayMap.put("nav", getIntent().getStringExtra("nav"));
		HttpUtils_2.getInstance().postVolley(what, this,
				"https://www.app.example/front.php/servant/orderlist", "SINGLE",
				this.mArrayMap, volleyInterface);
		DialogUtils.getIntence().DialogShow(this);
		// Updates the coupon label from mCoupns_total, showing 0 when no coupon is applied.
		if (TextUtils.isEmpty(mCoupns_total)) {
			mCoupons_price.setText("抵消0元");
		}else {
			mCoupons_price.setText("抵消"+mCoupns_total+"元");
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Cancels pending requests by tag when the screen is no longer visible.
		MyApplication.getHttpVolley().cancelAll("SUBMIT_ORDER");
		MyApplication.getHttpVolley().cancelAll("COUPONS_NUM");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the image pager that setData started.
		ViewPagerUtils.getIntance().setRunning(false);
	}

	private void setData(SingleInfo detail) {
		List<SingleInfo.singleInfo> infos = detail.list;
		// Each pass copies an entry into a new mInfo object, so only the values of the last entry
		// are used.
		for (SingleInfo.singleInfo info : infos) {
			mInfo = new SingleInfo.singleInfo();
			mInfo.sid =info.sid;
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
		mTitle.setText(mInfo.sertitle);
		sid = mInfo.sid;
		// The coupon count is hidden when it is missing or zero; otherwise it is shown with its
		// number.
		if (TextUtils.isEmpty(mInfo.count)) {
			mCoupon_num.setVisibility(View.GONE);
		}else {
			if (Integer.parseInt(mInfo.count) == 0) {
				mCoupon_num.setVisibility(View.GONE);
			}else {
				mCoupon_num.setVisibility(View.VISIBLE);
				mCoupon_num.setText(mInfo.count+"张优惠券");
			}
		}
		mCompany.setText(mInfo.smunit);
		mCallPhone_num.setText(mInfo.phone);
		uname = mInfo.nike;
		mNick.setText(mInfo.nike);
		mAddress.setText(mInfo.address);
		if (!TextUtils.isEmpty(mInfo.evanum)) {
			mComment_num.setText("(" + mInfo.evanum + ")");
		}else {
			mComment_num.setText("(0)");
		}
		// When the server sends no score, the rating bar shows 5.
		if (!TextUtils.isEmpty(mInfo.ecore)) {
			mStar.setRating(Float.parseFloat(mInfo.ecore));
		}else{
			mStar.setRating(5);
		}
		
		mService_jieshao.setText(mInfo.serbrief);

		List<SingleInfo.imgs> imgsrcs = mInfo.imgsrc;
		if (!isImg) {
			ViewPagerUtils.getIntance().setData(this, imgsrcs);
			isImg =true;
		}
		// Closes the loading dialog opened in onResume.
		DialogUtils.getIntence().DialogDismiss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-enables the pay button that PaymentTask disabled, for every returned result.
		mPay_comment.setOnClickListener(this);
		if (requestCode == REQUEST_CODE_PAYMENT) {
			// Only RESULT_OK is handled. The "success" result is reported as ispayed and status
			// "1" with paystate 1; any other result is reported as "0" with paystate 0.
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
				mArrayMap = new ArrayMap<String, String>();
				if ("success".equals(result)) {
					mArrayMap.put("ispayed", "1");
					mArrayMap.put("status", "1");
					paystate = 1;
					setToast("支付成功");
				} else {
					mArrayMap.put("ispayed", "0");
					mArrayMap.put("status", "0");
					paystate = 0;
					setToast("支付失败");
				}
				what=102;
				mArrayMap.put("oid", oid);
				// The status report returns under code 102, which shows the toast and leaves for
				// MenuActivity.
				HttpUtils_2.getInstance().postVolley(what, this,
						"https://www.app.example/front.php/servant/paySuccess", "PAY_SUCCESS",
						mArrayMap, volleyInterface);
				PayUtils.showMsg(result, errorMsg, extraMsg, this);
			}
		}else if (requestCode ==2) {
			if (resultCode == RESULT_OK) {
				// The coupon picker returns an amount and an id. Only mPay is recomputed, because
				// mTotal_price always shows the amount before the discount.
				mCoupns_total = data.getStringExtra("money");
				cid = data.getStringExtra("id");
				if (!TextUtils.isEmpty(mCoupns_total)) {
					mPay.setText("￥" + Math.max(0, getTotal() - Integer.parseInt(mCoupns_total)));
				}else {
					mPay.setText("￥" + getTotal());
				}
			}
		}else if (requestCode ==3) {
			if (resultCode == RESULT_OK) {
				mId = new ArrayList<Integer>();
				String packageId = null;
				// Only a type of 2 sets a package; any other type leaves mId empty and the price
				// unchanged.
				int type = data.getIntExtra("type", -1);
				if (type ==2) {
					packageId = data.getStringExtra("id");
					mPackage_price = data.getStringExtra("total");
					if(!TextUtils.isEmpty(packageId)){
						mDeli.setVisibility(View.VISIBLE);
					}
					String title = data.getStringExtra("title");
					String company = data.getStringExtra("company");
					// The label shows the unit price and its unit, for example "50/次".
					mDeli_jg.setText(mPackage_price+"/"+company);
					mDeli_text.setText(title);
					if (!TextUtils.isEmpty(mCoupns_total)) {
						mPay.setText("￥" + Math.max(0, getTotal() - Integer.parseInt(mCoupns_total)));
					}else {
						mPay.setText("￥" + getTotal());
					}
					mTotal_price.setText("￥"+getTotal());
				}
				if (!TextUtils.isEmpty(packageId)){
					mId.add(Integer.parseInt(packageId));					
				}
			}
		}else if (requestCode ==4) {
			if (resultCode == RESULT_OK) {
				String name = data.getStringExtra("name");
				String nick = data.getStringExtra("nick");
				bid = data.getStringExtra("id");
				if (!TextUtils.isEmpty(bid)) {
					// The label is updated only when an id came back, in the form "nick(name)".
					mBeneficiary_text.setText(nick+"("+name+")");
				}
			}
		}
	}

	/**
	 * Disables the pay button so the user cannot submit twice, posts the order number, channel,
	 * amount, the "title" extra and uname to URL in the background, and turns the reply into
	 * either a failure report or the launch of the payment screen.
	 */
	public class PaymentTask extends AsyncTask<PayUtils.PaymentRequest, Void, String> {
		@Override
		protected void onPreExecute() {
			mPay_comment.setOnClickListener(null);
		}
		@Override
		protected String doInBackground(PayUtils.PaymentRequest... pr) {
			String data = null;
			PayUtils.PaymentRequest paymentRequest = pr[0];
			try {
				data = PayUtils.postJson(URL, paymentRequest.orderNo,
						paymentRequest.channel, paymentRequest.amount,
						getIntent().getStringExtra("title"), uname);
			} catch (Exception e) {
				// An exception leaves data null, which onPostExecute handles as a failed request.
				e.printStackTrace();
			}
			return data;
		}
		@Override
		protected void onPostExecute(String data) {
			// Without a charge, the order is reported as unpaid, with paystate 0 and status "0",
			// through the same code-102 path, and the pay button is enabled again.
			if (data == null) {
				PayUtils.showMsg("请求出错", "请检查URL", "URL无法获取charge",
						PlaceAnOrder_one_Activity.this);
				mPay_comment.setOnClickListener(PlaceAnOrder_one_Activity.this);
				paystate = 0;
				mArrayMap = new ArrayMap<String, String>();
				mArrayMap.put("ispayed", "0");
				mArrayMap.put("status", "0");
				what=102;
				mArrayMap.put("oid", oid);
				HttpUtils_2.getInstance().postVolley(what, PlaceAnOrder_one_Activity.this,
						"https://www.app.example/front.php/servant/paySuccess", "PAY_SUCCESS",
						mArrayMap, volleyInterface);
			}else {
				DialogUtils.getIntence().DialogDismiss();
				Log.d("charge", data); // charge就是返回的ping++服务器端生成的ping++
										// charge返回到Android客户端
				Intent intent = new Intent();
				String packageName = getPackageName();
				ComponentName componentName = new ComponentName(packageName,
						packageName + ".wxapi.WXPayEntryActivity");
				intent.setComponent(componentName);
				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
				startActivityForResult(intent, REQUEST_CODE_PAYMENT);
			}
		}
	}
}
