/*
 * Runs the third order-placing screen: it loads one worker's profile and unit price, lets the user
 * set a quantity, service start and end times, an optional coupon and a beneficiary, then submits
 * the order and records how it was paid. Volley requests tagged by the field what (100 profile,
 * 101 order submit, 102 payment-status report) all return through volleyInterface, whose
 * onMySuccess branches on that tag. After a 101 success, pay-after-service orders go straight to a
 * 102 report, while online payment runs PaymentTask and then an external payment screen whose
 * result comes back in onActivityResult and is also reported as 102. The quantity and price
 * TextViews double as state: getTotal parses them back, so every quantity change must refresh mNum
 * before the totals.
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
import com.bumptech.glide.Glide;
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

import java.util.List;

public class PlaceAnOrder_three_Activity extends BaseActivity implements View.OnClickListener {

	private ImageView mTouxiang, mCallPhone, mNumber_subtract, mNumber_add;
	private TextView mName, mAge, mHometown, mLength_of_service, mJianjie, mComment_num, mPrice, mTotal, mNum,
			mReal_total, mCallPhone_num, mText_time, mBeneficiary_text, mCoupons_price, mCoupon_num, mEndTime_text, mCompany, mcompany;
	private EditText mInput_number, mRemark;
	private RadioButton mPay_ali, mPay_weixin, mPay_service;
	private RatingBar mstar;
	private RelativeLayout mUser_commemt;
	private LinearLayout mLayout_address, mLayout_time, mCoupons, mEndTime;
	private Button mPay;
	private Intent mIntent;
	/**
	 * Tag of the most recent request, reassigned before each postVolley call; responses are
	 * dispatched on the tag passed back to onMySuccess, not on this field.
	 */
	private int what;
	/**
	 * smid is taken from the last profile entry in setData, bid comes from the beneficiary picker
	 * (request code 4), cid and coupons_total from the intent or the coupon picker (request code
	 * 2), and oid from the order-submit response.
	 */
	private String sid, smid, uname, cid, bid, coupons_total, PayType, price, oid;
	/**
	 * Request parameters; a fresh map is built before every request, so no keys carry over from
	 * one call to the next.
	 */
	private ArrayMap<String, String> mArrayMap;
	private SingleInfo.singleInfo mInfo;
	/**
	 * Endpoint that PaymentTask posts the order number, channel and amount to, in order to obtain
	 * the charge data.
	 */
	private static final String URL = "https://pay.service.example/pay/index.php/charge/index";
	/** 请求码 */
	private static final int REQUEST_CODE_PAYMENT = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_an_order_3);
		sid = getIntent().getStringExtra("sid");
		coupons_total = getIntent().getStringExtra("coupons_total");
		cid = getIntent().getStringExtra("coupons_id");
		mIntent = new Intent();
		setHeaderTitle("下单");
		setHeaderBack();
		initView();
		initListener();
		// The quantity field's layout value is copied into mNum before the watcher is attached, so
		// the first totals use it; mPrice has no fetched price yet at this point, and setData
		// recomputes the totals later.
		mNum.setText(mInput_number.getText());
		mTotal.setText("￥" + getTotal());
		mReal_total.setText("￥" + getTotal());
		mInput_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Calling setText inside onTextChanged fires this watcher again; the second pass
				// sees a value in range and stops. Example: clearing the field writes "0", and
				// typing 150 writes "100".
				if (TextUtils.isEmpty(mInput_number.getText().toString().trim())) {
					mInput_number.setText("0");
				} else if (Integer.parseInt(mInput_number.getText().toString().trim()) > 100) {
					mInput_number.setText("100");
				}
				mNum.setText(mInput_number.getText().toString().trim());
				mTotal.setText("￥" + getTotal());
				// The real total is the gross total minus the coupon, floored at zero; with a ¥30
				// price, quantity 2 and coupon 20, it shows ¥40, and with coupon 80 it shows ¥0.
				if (!TextUtils.isEmpty(coupons_total)) {
					mReal_total.setText("￥" + Math.max(0, getTotal() - Integer.parseInt(coupons_total)));
				} else {
					mReal_total.setText("￥" + getTotal());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Refetches the worker profile on every resume, so returning from another screen reloads the
	 * price and resets the totals from the latest data.
	 */
	@Override
	protected void onResume() {
		what = 100;
		mArrayMap = new ArrayMap<String, String>();
		mArrayMap.put("id", sid);
		// uid is added only for a logged-in user; the same request goes out without it otherwise.
		if (MyApplication.getLogin()) {
			mArrayMap.put("uid", SharedPreferencesUtils.getString(this, "uid"));
		}
		mArrayMap.put("nav", getIntent().getStringExtra("nav"));
		HttpUtils_2.getInstance().postVolley(what, this, "https://www.service.example/front.php/servant/orderlist", "SINGLE", mArrayMap, volleyInterface);
		// The progress dialog is closed in setData, on a non-zero response code, or in onMyError.
		DialogUtils.getIntence().DialogShow(this);
		if (TextUtils.isEmpty(coupons_total)) {
			mCoupons_price.setText("抵消0元");
		} else {
			mCoupons_price.setText("抵消" + coupons_total + "元");
		}
		super.onResume();
	}

	/** 返回总价 */
	private int getTotal() {
		// Strips the first character of mPrice (the ¥ sign) and multiplies the remaining price by
		// the quantity in mNum. Example: "￥30" and "2" give 60. If either part is empty it returns
		// 0.
		if (!TextUtils.isEmpty(mNum.getText().toString().trim()) && (!TextUtils.isEmpty(mPrice.getText().toString().trim().substring(1, mPrice.getText().toString().trim().length())))) {
			return (Integer.parseInt(mPrice.getText().toString().trim().substring(1, mPrice.getText().toString().trim().length()))) * (Integer.parseInt(mNum.getText().toString().trim()));
		} else {
			return 0;
		}
	}

	/** 初始化控件 */
	private void initView() {
		mLayout_address = (LinearLayout) findViewById(R.id.single_information_merge_service_address);
		mLayout_time = (LinearLayout) findViewById(R.id.place_an_order_time);
		mText_time = (TextView) findViewById(R.id.place_an_order_time_date);
		mUser_commemt = (RelativeLayout) findViewById(R.id.merge_user_comment);
		mCoupons = (LinearLayout) findViewById(R.id.place_an_order_coupons);
		mCallPhone = (ImageView) findViewById(R.id.order_callphone);
		mCallPhone_num = (TextView) findViewById(R.id.order_callphone_num);
		mInput_number = (EditText) findViewById(R.id.place_an_order_number_input);
		mNumber_subtract = (ImageView) findViewById(R.id.place_an_order_number_subtract);
		mNumber_add = (ImageView) findViewById(R.id.place_an_order_number_add);
		mPay = (Button) findViewById(R.id.pay);
		mTouxiang = (ImageView) findViewById(R.id.place_an_order_3_servicer_image);
		mName = (TextView) findViewById(R.id.place_an_order_3_servicer_name);
		mAge = (TextView) findViewById(R.id.place_an_order_3_servicer_age);
		mHometown = (TextView) findViewById(R.id.place_an_order_3_servicer_hometown);
		mLength_of_service = (TextView) findViewById(R.id.place_an_order_3_servicer_length_of_service);
		mJianjie = (TextView) findViewById(R.id.place_an_order_3_servicer_jianjie);
		mComment_num = (TextView) findViewById(R.id.place_an_order_user_number);
		mstar = (RatingBar) findViewById(R.id.place_an_order_user_star);
		mPrice = (TextView) findViewById(R.id.place_an_order_price);
		mTotal = (TextView) findViewById(R.id.place_an_order_price_total_price);
		mNum = (TextView) findViewById(R.id.place_an_order_price_number);
		mReal_total = (TextView) findViewById(R.id.place_an_order_real_payment_price);
		mPay_ali = (RadioButton) findViewById(R.id.place_an_order_alipay_rb);
		mPay_weixin = (RadioButton) findViewById(R.id.place_an_order_micro_channel_pay_rb);
		mPay_service = (RadioButton) findViewById(R.id.place_an_order_service_after_pay_rb);
		mRemark = (EditText) findViewById(R.id.place_an_order_remark_text);
		mCoupon_num = (TextView) findViewById(R.id.merge_3_coupons_num);
		mEndTime = (LinearLayout) findViewById(R.id.place_an_order_end_time);
		mEndTime_text = (TextView) findViewById(R.id.place_an_order_end_time_date);
		mBeneficiary_text = (TextView) findViewById(R.id.place_an_order_fill_in_the_address);
		mCoupons_price = (TextView) findViewById(R.id.merge_3_coupons);
		mCompany = (TextView) findViewById(R.id.place_an_order_company);
		mcompany = (TextView) findViewById(R.id.merge_3_company);
	}

	/** 设置监听 */
	private void initListener() {
		mLayout_address.setOnClickListener(this);
		mLayout_time.setOnClickListener(this);
		mUser_commemt.setOnClickListener(this);
		mCoupons.setOnClickListener(this);
		mCallPhone.setOnClickListener(this);
		mPay.setOnClickListener(this);
		mNumber_add.setOnClickListener(this);
		mNumber_subtract.setOnClickListener(this);
		mEndTime.setOnClickListener(this);
	}

	/**
	 * Every navigation reuses the single mIntent, so extras from earlier puts stay on it; each
	 * branch resets the extras its target reads, such as "coupons" and "beneficiary".
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.merge_user_comment:
			if (MyApplication.getLogin()) {
				mIntent.putExtra("sid", sid);
				mIntent.setClass(this, CommentActivity.class);
				startActivity(mIntent);
			} else {
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.order_callphone:
			PhoneUtils.getInstance().CallPhone(this, this.mCallPhone_num.getText().toString().trim());
			break;
		case R.id.pay:
			// The order is submitted only when a payment method is chosen, a start time and an end
			// time are filled in, and a beneficiary (bid) has been picked; each missing item shows
			// its own toast and sends nothing.
			if (MyApplication.getLogin()) {
				mArrayMap = new ArrayMap<String, String>();
				if (!mPay_ali.isChecked() && !mPay_weixin.isChecked() && !mPay_service.isChecked()) {
					this.setToast("请选择支付方式");
				} else {
					// Both online channels send ispayed "0" and set PayType, which PaymentTask
					// later sends as the channel; pay-after-service sends "2" and leaves PayType
					// unchanged.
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
					mArrayMap.put("id", sid);
					mArrayMap.put("smid", smid);
					// mcount is read from the input field, while totalprice is the displayed real
					// total with its leading ¥ removed, so coupon deduction is already included.
					mArrayMap.put("mcount", mInput_number.getText().toString().trim());
					if (!TextUtils.isEmpty(mText_time.getText().toString().trim())) {
						// The picked date strings are converted by DateUtils, and the result is
						// appended to "" to store it as a String parameter.
						mArrayMap.put("stime", DateUtils.getStringToDate(mText_time
								.getText().toString().trim()) + "");
						mArrayMap.put(
								"totalprice",
								mReal_total
										.getText()
										.toString()
										.trim()
										.substring(
												1,
												mReal_total.getText().toString().trim().length()));
						if (!TextUtils.isEmpty(mEndTime_text.getText().toString().trim())) {
							mArrayMap.put("endtime", DateUtils
									.getStringToDatePerson(mEndTime_text.getText().toString().trim()) + "");
							mArrayMap.put("buyer", SharedPreferencesUtils.getString(this, "uid"));
							mArrayMap.put("nav", getIntent().getStringExtra("nav"));
							// An empty string is sent when no coupon is selected, so the coupon
							// key is always present.
							if (!TextUtils.isEmpty(cid)) {
								mArrayMap.put("coupon", cid);
							} else {
								mArrayMap.put("coupon", "");
							}
							if (TextUtils.isEmpty(bid)) {
								this.setToast("请选择受益人");
							} else {
								mArrayMap.put("care", bid);
								mArrayMap.put("memo", mRemark.getText().toString().trim());
								HttpUtils_2.getInstance().postVolley(what, this, "https://www.service.example/front.php/servant/orderbuy",
										"COMMIT_ORDER", mArrayMap, volleyInterface);
								DialogUtils.getIntence().DialogShow(this);
							}
						} else {
							this.setToast("结束时间不能为空");
						}
					} else {
						this.setToast("起始时间不能为空");
					}
				}
			} else {
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}

			break;
		case R.id.place_an_order_number_subtract:
			// Decreasing the quantity never goes below 1. Increasing it has no cap here, but the
			// setText call fires the watcher, which caps it at 100 (100 + 1 becomes 100).
			int input = (Integer.parseInt(mInput_number.getText().toString().trim()) - 1);
			if (input < 1) {
				input = 1;
			}
			mInput_number.setText(input + "");
			mNum.setText(mInput_number.getText());
			mTotal.setText("￥" + getTotal());
			if (!TextUtils.isEmpty(coupons_total)) {
				mReal_total.setText("￥" + Math.max(0, getTotal() - Integer.parseInt(coupons_total)));
			} else {
				mReal_total.setText("￥" + getTotal());
			}
			break;
		case R.id.place_an_order_number_add:
			mInput_number.setText(Integer.parseInt(mInput_number.getText().toString()
					.trim()) + 1 + "");
			mNum.setText(mInput_number.getText());
			mTotal.setText("￥" + getTotal());
			if (!TextUtils.isEmpty(coupons_total)) {
				mReal_total.setText("￥" + Math.max(0, getTotal() - Integer.parseInt(coupons_total)));
			} else {
				mReal_total.setText("￥" + getTotal());
			}
			break;
		case R.id.place_an_order_coupons:
			if (MyApplication.getLogin()) {
				// A coupon can be picked only while coupons_total is empty; once one is set from
				// the intent or the picker, the click only shows a toast.
				if (TextUtils.isEmpty(coupons_total)) {
					mIntent.putExtra("beneficiary", 0);
					mIntent.putExtra("nav", getIntent().getStringExtra("nav"));
					mIntent.putExtra("coupons", 1);
					mIntent.putExtra("coupons_type", 1);
					mIntent.setClass(this, MenuActivity.class);
					// The coupon picker replies with request code 2, handled in onActivityResult.
					startActivityForResult(mIntent, 2);
				} else {
					this.setToast("优惠券过已使用");
				}
			} else {
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.place_an_order_time:
			if (MyApplication.getLogin()) {
				String endTime = mEndTime_text.getText().toString().trim();
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this);
				// The end-time field is compared with its fixed prompt text: while it is
				// unchanged, the start picker gets no end bound; otherwise it gets the end view
				// and current end time as well.
				if ("请选择服务结束时间".equals(endTime)) {
					dateTimePicKDialog.setType(this, 1, null);
				} else {
					dateTimePicKDialog.setView(mEndTime_text);
					dateTimePicKDialog.setType(this, 1, endTime);
				}
				dateTimePicKDialog.dateTimePicKDialog(mText_time);
			} else {
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.place_an_order_end_time:
			if (MyApplication.getLogin()) {
				String stime = mText_time.getText().toString().trim();
				// An end time can only be picked after a start time, which is passed to the picker
				// as type 2.
				if (!TextUtils.isEmpty(stime)) {
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this);
					dateTimePicKDialog.setType(this, 2, stime);
					dateTimePicKDialog.dateTimePicKDialog(mEndTime_text);
				} else {
					this.setToast("请输入起始服务时间");
				}
			} else {
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.single_information_merge_service_address:
			if (MyApplication.getLogin()) {
				// 第二个参数 1:受益人 0：优惠券
				mIntent.putExtra("coupons", 0);
				mIntent.putExtra("beneficiary", 1);
				mIntent.putExtra("beneficiary_type", 1);
				mIntent.setClass(this, MenuActivity.class);
				// The beneficiary picker replies with request code 4, which sets bid and the
				// label.
				startActivityForResult(mIntent, 4);
			} else {
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		default:
			break;
		}
	}

	protected void onStop() {
		MyApplication.getHttpVolley().cancelAll("SUBMIT_ORDER");
		super.onStop();
	}

	/** 解析单个服务员数据 */
	private void setData(SingleInfo detail) {
		// Each entry overwrites mInfo and smid, so the screen shows the last entry of the list.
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
			mInfo.count = info.count;
			mInfo.smunit = info.smunit;
			smid = info.smid;
		}
		mCallPhone_num.setText(mInfo.phone);
		if (mInfo.imgsrc != null && !mInfo.imgsrc.isEmpty()) {
			if (!TextUtils.isEmpty(mInfo.imgsrc.get(0).imgsrc))
				Glide.with(this).load("https://www.service.example" + mInfo.imgsrc.get(0).imgsrc).into(mTouxiang);
			else
				mTouxiang.setBackgroundResource(R.drawable.moren);
		} else {
			mTouxiang.setBackgroundResource(R.drawable.moren);
		}
		// The coupon-count label is hidden when count is empty or "0" and shown with the number
		// otherwise.
		if (TextUtils.isEmpty(mInfo.count)) {
			mCoupon_num.setVisibility(View.GONE);
		} else {
			if (Integer.parseInt(mInfo.count) == 0) {
				mCoupon_num.setVisibility(View.GONE);
			} else {
				mCoupon_num.setVisibility(View.VISIBLE);
				mCoupon_num.setText(mInfo.count + "张优惠券");
			}
		}
		mName.setText(mInfo.name);
		uname = mInfo.name;
		mAge.setText(mInfo.age + "岁");
		mcompany.setText(mInfo.smunit);
		mCompany.setText("(" + mInfo.smunit + ")");
		mHometown.setText(mInfo.birthaddr);
		mLength_of_service.setText("护龄" + mInfo.worktime + "年");
		mJianjie.setText(mInfo.serbrief);
		if (!TextUtils.isEmpty(mInfo.evanum)) {
			mComment_num.setText("(" + mInfo.evanum + ")");
		} else {
			mComment_num.setText("(0)");
		}
		// An empty score falls back to a five-star rating; otherwise the score string is parsed as
		// a float.
		if (!TextUtils.isEmpty(mInfo.ecore))
			mstar.setRating(Float.parseFloat(mInfo.ecore));
		else
			mstar.setRating(5);
		// Setting mPrice must happen before getTotal, which reads the price back from this
		// TextView.
		price = mInfo.price;
		mPrice.setText("￥" + mInfo.price);
		mTotal.setText("￥" + getTotal());
		if (TextUtils.isEmpty(coupons_total)) {
			mReal_total.setText("￥" + getTotal());
		} else {
			mReal_total.setText("￥" + Math.max(0, getTotal() - Integer.parseInt(coupons_total)));
		}
		DialogUtils.getIntence().DialogDismiss();
	}

	/** 请求结果监听 */
	private VolleyInterface volleyInterface = new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {

		@Override
		public void onMySuccess(int what, String result) {
			switch (what) {
			case 100:
				System.out.println("下单页面三--->" + result);
				SingleInfo detail = GsonUtils.jsonToBean(result, SingleInfo.class);
				// Code 0 fills the screen; any other code closes the dialog and shows the server
				// message.
				if (detail.code == 0) {
					setData(detail);
				} else {
					DialogUtils.getIntence().DialogDismiss();
					PlaceAnOrder_three_Activity.this.setToast(detail.message);
				}
				break;
			case 102:
				System.out.println("支付成功返回的值--->" + result);
				BaseInfo bi = GsonUtils.jsonToBean(result, BaseInfo.class);
				// Codes 0 and 1 both open MenuActivity with order_success and close this screen;
				// other codes do nothing, and the dialog is left as it is.
				if (bi.code == 0) {
					PlaceAnOrder_three_Activity.this.setToast("订单处理成功");
					mIntent.putExtra("order_success", 1);
					mIntent.setClass(PlaceAnOrder_three_Activity.this, MenuActivity.class);
					startActivity(mIntent);
					PlaceAnOrder_three_Activity.this.finish();
				} else if (bi.code == 1) {
					mIntent.putExtra("order_success", 1);
					mIntent.setClass(PlaceAnOrder_three_Activity.this, MenuActivity.class);
					startActivity(mIntent);
					PlaceAnOrder_three_Activity.this.finish();
					PlaceAnOrder_three_Activity.this.setToast("订单处理成功");
				}
				break;
			case 101:
				System.out.println("提交订单返回数据--->" + result);
				OrderInfo oi = GsonUtils.jsonToBean(result, OrderInfo.class);
				// Success needs both code 0 and the exact message "SUCCESS", as well as a
				// non-empty oid; otherwise the dialog is closed and a toast is shown.
				if (oi.code == 0 && "SUCCESS".equals(oi.message)) {
					OrderInfo.orderInfo orderInfo = oi.list;
					if (!TextUtils.isEmpty(orderInfo.oid)) {
						oid = orderInfo.oid;
						// Pay-after-service skips online payment and reports ispayed "2" with
						// status "1" for the new oid straight away.
						if (mPay_service.isChecked()) {
							PlaceAnOrder_three_Activity.this.setToast("订单提交成功");
							mArrayMap = new ArrayMap<String, String>();
							mArrayMap.put("ispayed", "2");
							mArrayMap.put("status", "1");
							mArrayMap.put("oid", oid);
							HttpUtils_2.getInstance().postVolley(102, PlaceAnOrder_three_Activity.this,
									"https://www.service.example/front.php/servant/paySuccess", "PAY_SUCCESS", mArrayMap, volleyInterface);
						} else {
							// The charge amount is the displayed real total without its ¥ sign, in
							// the same units as the price. Example: "￥40" gives 40.
							int amount = Integer.parseInt(mReal_total.getText().toString().trim().substring(1, mReal_total.getText().toString().trim().length()));
							new PaymentTask().execute(new PayUtils.PaymentRequest(oid, PayType, amount));
							DialogUtils.getIntence().DialogDismiss();
						}
					} else {
						DialogUtils.getIntence().DialogDismiss();
						PlaceAnOrder_three_Activity.this.setToast("订单提交失败");
					}
				} else {
					DialogUtils.getIntence().DialogDismiss();
					PlaceAnOrder_three_Activity.this.setToast(oi.message);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onMyError(int what, VolleyError error) {
			DialogUtils.getIntence().DialogDismiss();
			PlaceAnOrder_three_Activity.this.setToast("网络异常，请检查网络");
		}
	};

	/** 处理支付、优惠券和受益人页面返回的数据 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the payment screen started by PaymentTask; the pay button is enabled
		// again here because onPreExecute removed its listener.
		if (requestCode == REQUEST_CODE_PAYMENT) {
			mPay.setOnClickListener(PlaceAnOrder_three_Activity.this);
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
				mArrayMap = new ArrayMap<String, String>();
				// Only the result "success" is reported as paid (ispayed "1", status "1"); any
				// other result is reported as "0"/"0". Both cases post the 102 status request for
				// oid.
				if ("success".equals(result)) {
					mArrayMap.put("ispayed", "1");
					mArrayMap.put("status", "1");
					setToast("支付成功");
				} else {
					mArrayMap.put("ispayed", "0");
					mArrayMap.put("status", "0");
					setToast("支付失败");
				}
				what = 102;
				mArrayMap.put("oid", oid);
				HttpUtils_2.getInstance().postVolley(what, this, "https://www.service.example/front.php/servant/paySuccess", "PAY_SUCCESS", mArrayMap, volleyInterface);
				PayUtils.showMsg(result, errorMsg, extraMsg, this);
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// A new coupon replaces cid and coupons_total and changes only the real total,
				// which is floored at zero; mTotal keeps the gross amount.
				cid = data.getStringExtra("id");
				coupons_total = data.getStringExtra("money");
				if (!TextUtils.isEmpty(coupons_total)) {
					int t = (getTotal() - Integer.parseInt(coupons_total));
					if (t < 0) {
						mReal_total.setText("￥0");
					} else {
						mReal_total.setText("￥" + t);
					}
				} else {
					mReal_total.setText("￥" + getTotal());
				}
			}
		} else if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				String name = data.getStringExtra("name");
				String nick = data.getStringExtra("nick");
				bid = data.getStringExtra("id");
				// The label becomes "nick(name)" only when an id came back; otherwise bid may be
				// left empty, and submitting then asks for a beneficiary.
				if (!TextUtils.isEmpty(bid)) {
					mBeneficiary_text.setText(nick + "(" + name + ")");
				}
			}
		}
	}

	/**
	 * Fetches charge data off the main thread, then starts the payment screen, or on failure
	 * reports the order as unpaid.
	 */
	public class PaymentTask extends AsyncTask<PayUtils.PaymentRequest, Void, String> {

		@Override
		protected void onPreExecute() {
			// The pay button's listener is removed while a charge is in flight, which blocks a
			// second submit; it is restored on failure or in onActivityResult.
			PlaceAnOrder_three_Activity.this.mPay.setOnClickListener(null);
		}

		@Override
		protected String doInBackground(PayUtils.PaymentRequest... pr) {
			PayUtils.PaymentRequest paymentRequest = pr[0];
			String data = null;
			try {
				// Any exception leaves data null, which onPostExecute treats as a failed charge
				// request.
				data = PayUtils.postJson(URL, paymentRequest.orderNo, paymentRequest.channel, paymentRequest.amount, getIntent().getStringExtra("title"), uname);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			// With no charge data, the listener is restored and the order is reported as ispayed
			// "0", status "0" with the 102 tag.
			if (data == null) {
				PayUtils.showMsg("请求出错", "请检查URL", "URL无法获取charge", PlaceAnOrder_three_Activity.this);
				mPay.setOnClickListener(PlaceAnOrder_three_Activity.this);
				mArrayMap = new ArrayMap<String, String>();
				mArrayMap.put("ispayed", "0");
				mArrayMap.put("status", "0");
				what = 102;
				mArrayMap.put("oid", oid);
				HttpUtils_2.getInstance().postVolley(what, PlaceAnOrder_three_Activity.this,
						"https://www.service.example/front.php/servant/paySuccess", "PAY_SUCCESS", mArrayMap, volleyInterface);
			} else {
				Log.d("charge", data);

				Intent intent = new Intent();
				String packageName = getPackageName();
				// The payment screen is addressed by a class name built from this app's own
				// package name, and the charge string is passed under a fixed extra key; its
				// result returns with REQUEST_CODE_PAYMENT.
				ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
				intent.setComponent(componentName);
				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
				startActivityForResult(intent, REQUEST_CODE_PAYMENT);

			}
		}

	}
}
