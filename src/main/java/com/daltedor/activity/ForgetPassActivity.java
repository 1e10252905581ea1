/*
 * Runs the first step of password recovery. The verification tap checks the phone number against a
 * pattern and posts it to a phone-check endpoint (code 100). If the reply's code is 1, it starts a
 * 60-second countdown on the verification label and requests a verification code (code 101). The
 * submit tap passes the phone and the typed code to ForgetPassNextActivity without checking the
 * code locally. State is shared through fields: phone_str connects the two taps, and time is
 * counted down by the handler.
 */
package com.daltedor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseActivity;
import com.daltedor.base.BaseInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码界面
 * 
 */
public class ForgetPassActivity extends BaseActivity implements View.OnClickListener {

	private TextView mCode;// 获取验证码控件
	private Button mCommit;// 提交按钮
	private EditText mPhone;// 获取手机号码控件
	private EditText mCode_input;// 获取验证码控件的值
	/**
	 * Set only when the verification label is tapped. Submit refuses to continue while it is
	 * empty, so a code must be requested first.
	 */
	private String phone_str;// 获取手机号码的值
	private BaseInfo baseInfo;
	private Intent mIntent;
	/**
	 * Seconds left on the countdown. The handler lowers it once per second and puts it back to 60
	 * when it reaches 0.
	 */
	private int time = 60;
	private int what;
	private ArrayMap<String, String> mArrayMap;// 参数

	/**
	 * 生命周期方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		setHeaderBack();
		mIntent = new Intent();
		setHeaderTitle("忘记密码");
		initView();
		initListener();
		mArrayMap = new ArrayMap<String, String>();
	}

	private void initView() {
		mCode = (TextView) findViewById(R.id.forget_phone_verification);
		mPhone = (EditText) findViewById(R.id.forget_phone_input);
		mCommit = (Button) findViewById(R.id.forget_btn);
		mCode_input = (EditText) findViewById(R.id.forget_verification_input);
	}

	private void initListener() {
		mCode.setOnClickListener(this);
		mCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_phone_verification:
			mArrayMap = new ArrayMap<String, String>();
			// The "phone" parameter is stored before validation, but a post is sent only when the
			// number is non-empty and matches the pattern.
			phone_str = mPhone.getText().toString().trim();
			mArrayMap.put("phone", phone_str);
			if (!TextUtils.isEmpty(phone_str)) {
				// The number must be exactly 11 digits, starting with 1 and followed by a
				// restricted second digit or prefix. For example, "13812345678" passes, while a
				// 10-digit input fails.
				boolean isMobile = isMobileNO(phone_str,
						"^((1[346789][0-9])|(15[^4,\\D]))\\d{8}$");
				if (isMobile) {
					what = 100;
					HttpUtils_2.getInstance().postVolley(what, this,
							"https://www.service.example/front.php/user/phonecheck", "Phone_register_Post",
							mArrayMap, volleyInterface);
				} else {
					setToast("手机格式不正确，请重新输入");
				}
			} else {
				setToast("请输入手机号码");
			}
			break;
		case R.id.forget_btn:
			String Code = mCode_input.getText().toString().trim();
			// Both the typed code and a previously requested phone number are required before
			// moving to the next screen.
			if (TextUtils.isEmpty(Code) || TextUtils.isEmpty(phone_str)) {
				setToast("电话号码或者验证码为空");
			} else {// 验证码随新密码交给服务器校验
				// The next screen reads these two extras and sends them together with the new
				// password.
				mIntent.putExtra("phone", phone_str);
				mIntent.putExtra("code", Code);
				mIntent.setClass(this, ForgetPassNextActivity.class);
				startActivity(mIntent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 正则表达式判断手机号码是否正确
	 * 
	 * @param phone 手机号码
	 * @param regex 正则表达式
	 */
	private boolean isMobileNO(String phone, String regex) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(phone);
		// matches() tests the whole string, so extra leading or trailing characters make the
		// number fail.
		return matcher.matches();
	}

	/**
	 * 请求验证码参数
	 */
	private void getRequestVerification(ArrayMap<String, String> mArrayMap) {
		// Request code 101 is routed to its own case in onMySuccess, which currently takes no
		// action on the reply.
		what = 101;
		HttpUtils_2.getInstance().postVolley(what, this,
				"https://www.service.example/servant.php/user/verify", "Verification_Post",
				mArrayMap, volleyInterface);
	}

	@Override
	protected void onStop() {
		// Requests are cancelled in onStop rather than onDestroy, so leaving the screen drops the
		// check and code requests that are still pending.
		MyApplication.getHttpVolley().cancelAll("Phone_register_Post");
		MyApplication.getHttpVolley().cancelAll("Verification_Post");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes pending countdown ticks so that the handler stops updating mCode once the
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 网络请求控制器
	 */
	private VolleyInterface volleyInterface = new VolleyInterface(this,
			VolleyInterface.mListener, VolleyInterface.mErrorListener) {
		@Override
		public void onMySuccess(int what, String result) {
			switch (what) {
			case 100:
				System.out.println("测试是否注册返回的值--->" + result);
				baseInfo = GsonUtils.jsonToBean(result, BaseInfo.class);
				// A code of 1 is treated as the number being registered. Only then does the
				// countdown start and a verification code get requested.
				if (baseInfo.code == 1) {
					// The first tick arrives after one second and shows "59秒后重试".
					handler.sendEmptyMessageDelayed(0, 1000);
					mArrayMap = new ArrayMap<String, String>();
					mArrayMap.put("phone", phone_str);
					getRequestVerification(mArrayMap);
				} else {
					setToast("该电话号码已未被注册，请重新输入");
				}
				break;
			case 101:// 请求验证码
				break;

			default:
				break;
			}
		}

		@Override
		public void onMyError(int what, VolleyError error) {
			setToast("网络异常，请检查网络");
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Each tick decrements and reschedules. From 60, the ticks show 59 down to 0, and the
			// next tick finds time == 0 and restores the label, so the whole cycle takes about 61
			// seconds.
			if (time > 0) {
				time--;
				mCode.setText(time + "秒后重试");
				mCode.setTextColor(Color.parseColor("#cccccc"));
				mCode.setEnabled(false);
				handler.sendEmptyMessageDelayed(0, 1000);
				// Removing the listener, on top of setEnabled(false), keeps taps from starting
				// another request during the countdown.
				mCode.setOnClickListener(null);
			} else if (time == 0) {
				time = 60;
				mCode.setEnabled(true);
				mCode.setText("获取验证码");
				mCode.setTextColor(Color.parseColor("#000000"));
				// Registering the activity as the listener again re-enables requesting a new code.
				mCode.setOnClickListener(ForgetPassActivity.this);
			}
		};
	};

}
