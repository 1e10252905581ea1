/*
 * Runs the order screen for one service: every resume posts request 100 to load the provider's
 * details and shows them, while pickers started for results (2 coupon, 3 package, 4 beneficiary)
 * fill in the price, discount and beneficiary. Tapping pay validates the form and posts request
 * 101 to create the order. An online order then fetches a charge in PaymentTask and opens a
 * payment activity, whose result posts request 102 with the pay status. A pay-after-service order
 * posts 102 directly. All three responses come back through the single volleyInterface callback,
 * keyed by the request code. mArrayMap is rebuilt for each request, mIntent is reused for every
 * navigation, and oid and paystate carry the order across these steps.
 */
package com.daltedor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.daltedor.utils.SharedPreferencesUtils;
import com.daltedor.utils.ViewPagerUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaceAnOrder_five_Activity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mUser_commemt;
	private LinearLayout mCoupons;
	private LinearLayout mChecked_time;
	private TextView mChecked_date;
	private LinearLayout mBeneficiary;
	private Button mPay;
	private String id;
	private ArrayMap<String, String> mArrayMap;
	private TextView mAddress;
	private TextView mComment_num;
	private TextView mCallPhone_num;
	private TextView mNick;
	private RatingBar mStar;
	private RadioButton mPay_ali;
	private RadioButton mPay_weixin;
	private RadioButton mPay_service;
	/**
	 * Request code handed to postVolley and matched again in onMySuccess; 100 loads details, 101
	 * submits the order, 102 reports the pay status.
	 */
	private int what;
	/**
	 * Stays false until the first detail load, so the image carousel is set up only once even
	 * though onResume reloads the details each time.
	 */
	private boolean imImg;
	private TextView mReal_total;
	private LinearLayout mChanJian;
	private LinearLayout mSelect;
	private EditText mRemark;
	/**
	 * One Intent shared by every navigation; because the same instance is reused, extras from
	 * earlier taps (such as "sid" or "coupons") are still present on later starts.
	 */
	private Intent mIntent;
	private TextView mDeli_text;
	private TextView mDeli_text_right;
	private String oid;
	private String PayType;
	/**
	 * 1 paid, 0 failed, 2 pay after service; case 102 reads it to choose the toast, so it must be
	 * set before request 102 is posted.
	 */
	protected int paystate;
	private String uname;
	/**
	 * Package ids from the request-3 result, sent as JSON in "setmeal"; it stays null until a
	 * package is chosen, and Gson then writes the text null.
	 */
	private List<Integer> mId;
	/**
	 * Package total as an integer string from the request-3 result, the base from which the coupon
	 * is subtracted.
	 */
	private String mTotal_money;
	private String cid;
	private String bid;
	private TextView mCoupon_num;
	private TextView mtitle;
	private TextView mBeneficiary_text;
	/**
	 * Coupon discount from the launching intent or the request-2 result; while it is non-empty,
	 * choosing another coupon is refused.
	 */
	private String mCoupons_Total;
	private TextView mCoupons_price;
	private LinearLayout mDeli;

	/**
	 * One callback serves all three requests, so each case must dismiss the loading dialog itself.
	 */
	private VolleyInterface volleyInterface = new VolleyInterface(PlaceAnOrder_five_Activity.this,
			VolleyInterface.mListener, VolleyInterface.mErrorListener) {

		@Override
		public void onMySuccess(int what, String result) {
			switch (what) {
			case 100:
				SingleInfo detail = GsonUtils.jsonToBean(result, SingleInfo.class);
				// The dialog is dismissed whether or not code is 0, so a failed load still clears
				// the spinner.
				if (detail.code == 0) {
					setData(detail);
				} else {
					setToast(detail.message);
				}
				DialogUtils.getIntence().DialogDismiss();
				break;
				// 提交订单返回
			case 101:
				System.out.println("提交订单返回数据--->" + result);
				OrderInfo oi = GsonUtils.jsonToBean(result, OrderInfo.class);
				// Success needs both code 0 and the exact message "SUCCESS"; any other reply is
				// shown as a toast.
				if (oi.code == 0 && "SUCCESS".equals(oi.message)) {
					OrderInfo.orderInfo orderInfo = oi.list;
					if (!TextUtils.isEmpty(orderInfo.oid)) {
						oid = orderInfo.oid;
						// Pay after service skips the payment gateway and posts request 102 at
						// once with ispayed 2, so paystate 2 selects the unpaid toast.
						if (mPay_service.isChecked()) {
							setToast("订单提交成功");
							mArrayMap = new ArrayMap<String, String>();
							mArrayMap.put("ispayed", "2");
							mArrayMap.put("status", "1");
							paystate = 2;
							mArrayMap.put("oid", oid);
							HttpUtils_2.getInstance().postVolley(102, PlaceAnOrder_five_Activity.this, "https://www.service.example/front.php/servant/paySuccess",
									"PAY_SUCCESS", mArrayMap, volleyInterface);
							return;
						}
						// The shown total is a one-character currency sign followed by an integer,
						// so dropping the first character gives the amount; "￥120" becomes 120.
						int amount = Integer.parseInt(mReal_total.getText().toString().trim()
								.substring(1, mReal_total.getText().toString().trim().length()));
						new PaymentTask().execute(new PayUtils.PaymentRequest(oid, PayType, amount));
					} else {
						DialogUtils.getIntence().DialogDismiss();
						setToast("订单提交失败");
					}
				} else {
					DialogUtils.getIntence().DialogDismiss();
					setToast(oi.message);
				}
				break;
				// 支付成功返回
			case 102:
				System.out.println("支付成功返回的值--->" + result);
				BaseInfo bi = GsonUtils.jsonToBean(result, BaseInfo.class);
				// The toast depends only on paystate, and it is shown before bi.code is checked.
				if (paystate == 1) {
					setToast("支付成功");
				} else if (paystate == 0) {
					setToast("支付失败");
				} else {
					setToast("未支付");
				}
				// Code 0 finishes this screen after opening MenuActivity; code 1 opens
				// MenuActivity but leaves this screen on the back stack; any other code neither
				// navigates nor dismisses the dialog.
				if (bi.code == 0) {
					DialogUtils.getIntence().DialogDismiss();
					mIntent.putExtra("order_success", 1);
					mIntent.setClass(PlaceAnOrder_five_Activity.this, MenuActivity.class);
					startActivity(mIntent);
					finish();
				} else if (bi.code == 1) {
					mIntent.putExtra("order_success", 1);
					mIntent.setClass(PlaceAnOrder_five_Activity.this, MenuActivity.class);
					startActivity(mIntent);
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
	/**
	 * Holds the last entry of the detail list after setData runs.
	 */
	private SingleInfo.singleInfo mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_an_order_5);
		// A coupon id and total may arrive with the launching intent, meaning a discount is
		// already applied.
		mCoupons_Total = getIntent().getStringExtra("coupons_total");
		cid = getIntent().getStringExtra("coupons_id");
		mIntent = new Intent();
		id = getIntent().getStringExtra("jid");
		setHeaderTitle("下单");
		setHeaderBack();
		initView();
		initListener();
	}

	@Override
	protected void onResume() {
		// Details reload on every resume, including each return from a picker; the loading dialog
		// is shown after the request is queued.
		what = 100;
		mArrayMap = new ArrayMap<>();
		mArrayMap.put("id", id);
		if (MyApplication.getLogin())
			mArrayMap.put("uid", SharedPreferencesUtils.getString(PlaceAnOrder_five_Activity.this, "uid"));
		mArrayMap.put("nav", getIntent().getStringExtra("nav"));
		HttpUtils_2.getInstance().postVolley(what, PlaceAnOrder_five_Activity.this, "https://www.service.example/front.php/servant/orderlist", "SINGLE", mArrayMap,
				volleyInterface);
		DialogUtils.getIntence().DialogShow(PlaceAnOrder_five_Activity.this);
		// An empty coupon total is shown as a zero discount.
		if (TextUtils.isEmpty(mCoupons_Total)) {
			mCoupons_price.setText("抵消0元");
		} else {
			mCoupons_price.setText("抵消" + mCoupons_Total + "元");
		}

		super.onResume();
	}

	private void initView() {
		mUser_commemt = (RelativeLayout) findViewById(R.id.merge_user_comment);
		mCoupons = (LinearLayout) findViewById(R.id.place_an_order_five_coupons);
		mChecked_time = (LinearLayout) findViewById(R.id.place_an_order_five_checked_time);
		mChecked_date = (TextView) findViewById(R.id.place_an_order_five_checked_date);
		mPay = (Button) findViewById(R.id.pay);
		mCallPhone_num = (TextView) findViewById(R.id.place_an_order_shop_phone);
		mNick = (TextView) findViewById(R.id.place_an_order_shop_name);
		mAddress = (TextView) findViewById(R.id.place_an_order_shop_address);
		mComment_num = (TextView) findViewById(R.id.place_an_order_user_number);
		mStar = (RatingBar) findViewById(R.id.place_an_order_user_star);
		mPay_ali = (RadioButton) findViewById(R.id.place_an_order_alipay_rb);
		mPay_weixin = (RadioButton) findViewById(R.id.place_an_order_micro_channel_pay_rb);
		mPay_service = (RadioButton) findViewById(R.id.place_an_order_service_after_pay_rb);
		mReal_total = (TextView) findViewById(R.id.place_an_order_real_payment_price);
		mChanJian = (LinearLayout) findViewById(R.id.place_an_order_two_package_selection);
		mRemark = (EditText) findViewById(R.id.merge_5_remark);
		mCoupon_num = (TextView) findViewById(R.id.merge_5_coupons_num);
		mBeneficiary = (LinearLayout) findViewById(R.id.place_an_order_five_beneficiary);
		mBeneficiary_text = (TextView) findViewById(R.id.merge_5_beneficiary);
		mDeli = (LinearLayout) findViewById(R.id.place_an_order_two_package_deli);
		mDeli_text = (TextView) findViewById(R.id.place_an_order_two_deli_text);
		mDeli_text_right = (TextView) findViewById(R.id.place_an_order_two_deli_text_right);
		mCoupons_price = (TextView) findViewById(R.id.merge_5_coupons);
		mtitle = (TextView) findViewById(R.id.place_an_order_service_introduction);
	}

	/**
	 * The payment radio buttons get no listener; their checked state is only read when pay is
	 * tapped.
	 */
	private void initListener() {
		mUser_commemt.setOnClickListener(this);
		mCoupons.setOnClickListener(this);
		mChecked_time.setOnClickListener(this);
		mPay.setOnClickListener(this);
		mChanJian.setOnClickListener(this);
		mBeneficiary.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Set only on the pay path; the other cases never post a request.
		String url = null;
		switch (v.getId()) {
		case R.id.merge_user_comment:
			if (MyApplication.getLogin()) {
				mIntent.putExtra("sid", id);
				mIntent.setClass(PlaceAnOrder_five_Activity.this, CommentActivity.class);
				startActivity(mIntent);
			} else {
				mIntent.setClass(PlaceAnOrder_five_Activity.this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.pay:
			if (MyApplication.getLogin()) {
				mArrayMap = new ArrayMap<>();
				// Checks run in order: payment method, then service time, then beneficiary. Each
				// failure shows a toast and returns before anything is posted. Online methods send
				// ispayed 0 and set PayType; pay after service sends 2 and leaves PayType unset.
				if (mPay_ali.isChecked() || mPay_weixin.isChecked() || mPay_service.isChecked()) {
					if (mPay_ali.isChecked()) {
						mArrayMap.put("ispayed", "0");
						PayType = "alipay";
					} else if (mPay_weixin.isChecked()) {
						PayType = "wx";
						mArrayMap.put("ispayed", "0");
					} else if (mPay_service.isChecked()) {
						mArrayMap.put("ispayed", "2");
					}
				} else {
					setToast("请选择支付方式");
					return;
				}
				what = 101;
				url = "https://www.service.example/front.php/servant/orderbuy";
			} else {
				mIntent.setClass(PlaceAnOrder_five_Activity.this, LoginActivity.class);
				startActivity(mIntent);
				return;
			}
			mArrayMap.put("id", id);
			mArrayMap.put("setmeal", new Gson().toJson(mId));
			// Quantity is always one.
			mArrayMap.put("mcount", 1 + "");
			// 如果不为空
			if (!TextUtils.isEmpty(mChecked_date.getText().toString().trim())) {
				// The picker text is converted to a timestamp by DateUtils and sent as a string.
				mArrayMap.put("stime", DateUtils.getStringToDate(mChecked_date.getText().toString().trim()) + "");
			} else {
				setToast("请输入服务时间");
				return;
			}
			// Sends the shown total with its currency character removed, so the price sent is the
			// one after the coupon.
			mArrayMap.put("totalprice",
					mReal_total.getText().toString().trim().substring(1, mReal_total.getText().toString().trim().length()));
			mArrayMap.put("endtime", "");
			mArrayMap.put("buyer", SharedPreferencesUtils.getString(PlaceAnOrder_five_Activity.this, "uid"));
			mArrayMap.put("nav", getIntent().getStringExtra("nav"));
			// With no coupon an empty string is sent rather than omitting the key.
			if (TextUtils.isEmpty(cid)) {
				mArrayMap.put("coupon", "");
			} else {
				mArrayMap.put("coupon", cid);
			}
			if (TextUtils.isEmpty(bid)) {
				setToast("请选择受益人");
				return;
			} else {
				mArrayMap.put("care", bid);
			}
			mArrayMap.put("memo", mRemark.getText().toString().trim());
			// The order is tagged "COMMIT_ORDER"; its reply arrives as case 101.
			HttpUtils_2.getInstance().postVolley(what, PlaceAnOrder_five_Activity.this, url, "COMMIT_ORDER", mArrayMap, volleyInterface);
			DialogUtils.getIntence().DialogShow(PlaceAnOrder_five_Activity.this);
			break;
		case R.id.place_an_order_two_package_selection:
			if (MyApplication.getLogin()) {
				// type 2 is the value that onActivityResult for request 3 accepts when reading the
				// chosen package.
				mIntent.putExtra("type", 2);
				mIntent.putExtra("sid", id);
				mIntent.setClass(PlaceAnOrder_five_Activity.this, physical_examination_choice_activity.class);
				startActivityForResult(mIntent, 3);
			} else {
				mIntent.setClass(PlaceAnOrder_five_Activity.this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.place_an_order_five_checked_time:
			if (MyApplication.getLogin()) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(PlaceAnOrder_five_Activity.this);
				// The picker writes the chosen time straight into mChecked_date, which the pay
				// step later reads.
				dateTimePicKDialog.setType(PlaceAnOrder_five_Activity.this, 1, null);
				dateTimePicKDialog.dateTimePicKDialog(mChecked_date);
			} else {
				mIntent.setClass(PlaceAnOrder_five_Activity.this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.place_an_order_five_coupons:
			if (MyApplication.getLogin()) {
				// Only one coupon per order: a non-empty mCoupons_Total blocks opening the coupon
				// list again.
				if (TextUtils.isEmpty(mCoupons_Total)) {
					mIntent.putExtra("coupons", 1);
					mIntent.putExtra("coupons_type", 1);
					mIntent.putExtra("beneficiary", 0);
					mIntent.putExtra("nav", getIntent().getStringExtra("nav"));
					mIntent.setClass(PlaceAnOrder_five_Activity.this, MenuActivity.class);
					startActivityForResult(mIntent, 2);
				} else {
					setToast("已使用过优惠券");
				}
			} else {
				mIntent.setClass(PlaceAnOrder_five_Activity.this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.place_an_order_five_beneficiary:
			// Opens MenuActivity in beneficiary mode (coupons 0, beneficiary 1) with no login
			// check; the pick returns as request 4.
			mIntent.putExtra("coupons", 0);
			mIntent.putExtra("beneficiary", 1);
			mIntent.putExtra("beneficiary_type", 1);
			mIntent.setClass(PlaceAnOrder_five_Activity.this, MenuActivity.class);
			startActivityForResult(mIntent, 4);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		MyApplication.getHttpVolley().cancelAll("SUBMIT_ORDER");
		super.onStop();
	}

	/**
	 *  解析的数据
	 * @param detail
	 */
	private void setData(SingleInfo detail) {
		// Each entry is copied field by field into a new object, so mInfo ends up as the last
		// entry; with an empty list mInfo keeps its previous value, which is null on the first
		// load.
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
		mtitle.setText(mInfo.sertitle);
		// An empty or zero count hides the coupon badge; otherwise the count is shown.
		if (TextUtils.isEmpty(mInfo.count)) {
			mCoupon_num.setVisibility(View.GONE);
		} else if (Integer.parseInt(mInfo.count) == 0) {
			mCoupon_num.setVisibility(View.GONE);
		} else {
			mCoupon_num.setVisibility(View.VISIBLE);
			mCoupon_num.setText(mInfo.count + "张优惠券");
		}
		mCallPhone_num.setText(mInfo.phone);
		uname = mInfo.nike;
		mNick.setText(mInfo.nike);
		mAddress.setText(mInfo.address);
		if (!TextUtils.isEmpty(mInfo.evanum)) {
			mComment_num.setText("(" + mInfo.evanum + ")");
		} else {
			mComment_num.setText("(0)");
		}
		if (!TextUtils.isEmpty(mInfo.ecore)) {
			// A missing score shows five stars.
			mStar.setRating(Float.parseFloat(mInfo.ecore));
		} else {
			mStar.setRating(5f);
		}
		List<SingleInfo.imgs> imgsrcs = mInfo.imgsrc;
		if (imImg == false) {
			ViewPagerUtils.getIntance().setData(PlaceAnOrder_five_Activity.this, imgsrcs);
			imImg = true;
		}
	}
	//轮播退出 置空
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the carousel, which would otherwise keep running after this screen is gone.
		ViewPagerUtils.getIntance().setRunning(false);
	}

	// 返回数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PAYMENT) {
			// Re-enables pay, which PaymentTask disabled before fetching the charge; a result
			// other than RESULT_OK re-enables it but posts no status.
			mPay.setOnClickListener(this);
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				// 错误信息
				String errorMsg = data.getExtras().getString("error_msg");
				// 错误信息详情
				String extraMsg = data.getExtras().getString("extra_msg");
				mArrayMap = new ArrayMap<String, String>();
				// 判断支付是否成功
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
				HttpUtils_2.getInstance().postVolley(what, PlaceAnOrder_five_Activity.this, "https://www.service.example/front.php/servant/paySuccess",
						"PAY_SUCCESS", mArrayMap, volleyInterface);
				// The payment result and error details are also shown to the user.
				PayUtils.showMsg(result, errorMsg, extraMsg, this);
			}
		} else if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				cid = data.getStringExtra("id");
				mCoupons_Total = data.getStringExtra("money");
				// Recomputes the total after a coupon is chosen, clamped at zero: total 100 with
				// coupon 120 shows ￥0. Without a package there is no base, so only a toast is
				// shown.
				if (!TextUtils.isEmpty(mTotal_money)) {
					mReal_total.setText("￥" + Math.max(0, Integer.parseInt(mTotal_money) - Integer.parseInt(mCoupons_Total)));
				} else {
					setToast("请选择服务项目");
				}
			}
		} else if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				int type = data.getIntExtra("type", -1);
				// mId is reset on every OK result, so a result without type 2 leaves the package
				// list empty.
				mId = new ArrayList<>();
				if (type == 2) {
					String id = data.getStringExtra("id");
					mTotal_money = data.getStringExtra("total");
					// The package row is shown only when an id came back.
					if (!TextUtils.isEmpty(id)) {
						mDeli.setVisibility(View.VISIBLE);
					}
					String title = data.getStringExtra("title");
					String company = data.getStringExtra("company");
					mDeli_text.setText(title);
					mDeli_text_right.setText(mTotal_money + "/" + company);
					if (!TextUtils.isEmpty(mTotal_money)) {
						if (!TextUtils.isEmpty(mCoupons_Total)) {
							// The same clamped subtraction as the coupon result, so either pick
							// order ends at the same total.
							mReal_total.setText("￥" + Math.max(0, Integer.parseInt(mTotal_money) - Integer.parseInt(mCoupons_Total)));
						} else {
							mReal_total.setText("￥" + mTotal_money);
						}
					} else {
						setToast("请选择服务项目");
					}
					if (!TextUtils.isEmpty(id)) {
						mId.add(Integer.parseInt(id));
					}
				}
			}

		} else if (requestCode == 4) {
			if (resultCode == Activity.RESULT_OK) {
				String name = data.getStringExtra("name");
				String nick = data.getStringExtra("nick");
				// bid is stored even when empty, and the pay step then refuses the order; the
				// label changes only when an id is present.
				bid = data.getStringExtra("id");
				if (!TextUtils.isEmpty(bid)) {
					mBeneficiary_text.setText(nick + "(" + name + ")");
				}
			}
		}
	}

	/**
	 * Fetches the payment charge off the main thread. Pay stays disabled from onPreExecute until
	 * the fetch fails or the payment activity returns a result.
	 */
	public class PaymentTask extends AsyncTask<PayUtils.PaymentRequest, Void, String> {

		@Override
		protected void onPreExecute() {
			mPay.setOnClickListener(null);
		}

		@Override
		protected String doInBackground(PayUtils.PaymentRequest... pr) {
			PayUtils.PaymentRequest paymentRequest = pr[0];
			String data = null;
			try {
				// 从服务端获取 Charge
				data = PayUtils.postJson(URL, paymentRequest.orderNo, paymentRequest.channel, paymentRequest.amount,
						getIntent().getStringExtra("title"), uname);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("服务端返回的charge--->" + data);
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			// A missing charge counts as a failed payment: paystate 0 is set and request 102 is
			// posted, so the order is still marked and the user is routed on.
			if (data == null) {
				PayUtils.showMsg("请求出错", "请检查URL", "URL无法获取charge", PlaceAnOrder_five_Activity.this);
				mPay.setOnClickListener(PlaceAnOrder_five_Activity.this);

				mArrayMap = new ArrayMap<String, String>();
				paystate = 0;
				mArrayMap.put("ispayed", "0");
				mArrayMap.put("status", "0");
				what = 102;
				mArrayMap.put("oid", oid);
				HttpUtils_2.getInstance().postVolley(what, PlaceAnOrder_five_Activity.this, "https://www.service.example/front.php/servant/paySuccess", "PAY_SUCCESS",
						mArrayMap, volleyInterface);

			} else {
				Log.d("charge", data);
				Intent intent = new Intent();
				String packageName = getPackageName();
				// Starts the activity named wxapi.WXPayEntryActivity inside this app's own
				// package, passing the charge as an extra; its answer comes back under
				// REQUEST_CODE_PAYMENT.
				ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
				intent.setComponent(componentName);
				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
				startActivityForResult(intent, PlaceAnOrder_five_Activity.REQUEST_CODE_PAYMENT);
			}
		}
	}

	/**
	 * 0 is kept apart from the picker codes 2, 3 and 4 so onActivityResult can tell the results
	 * apart.
	 */
	private static final int REQUEST_CODE_PAYMENT = 0;// 调用回调

}
