/*
 * Second step of password recovery: the user enters a new password twice. The inputs are validated
 * locally, then posted with the phone number and verification code received from
 * ForgetPassActivity as intent extras. The response is decoded into a BaseInfo, and the screen
 * closes on success or when the server reports no change; otherwise the server's message is shown.
 */
package com.daltedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.daltedor.base.BaseActivity;
import com.daltedor.base.BaseInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;

/**
 * 忘记密码进入下一界面，设置新的密码
 */
public class ForgetPassNextActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mPass, mQR_pass;
	private Button mCommit;// 提交按钮
	private Intent mIntent;
	private ArrayMap<String, String> mArrayMap;
	private int what;
	/**
	 * Volley tag attached to the forget-password post.
	 */
	private String tag = "FORGET_PASS";

	/**
	 * 生命周期方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass_next);
		setHeaderBack();
		setHeaderTitle("忘记密码");
		initView();
		initListener();
		// Created once and reused, so repeated submits overwrite the same four keys.
		mArrayMap = new ArrayMap<String, String>();
		mIntent = new Intent();
	}

	private void initView() {
		mCommit = (Button) findViewById(R.id.forget_btn_next);
		mPass = (EditText) findViewById(R.id.forget_password_input);
		mQR_pass = (EditText) findViewById(R.id.forget_password_qr_pass);
	}

	private void initListener() {
		mCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_btn_next:
			String pass = mPass.getText().toString().trim();
			String qr_pass = mQR_pass.getText().toString().trim();
			// The checks run in this order, and the first failure shows its toast and stops: both
			// fields filled, then each field's length, then equality.
			if (TextUtils.isEmpty(pass) || TextUtils.isEmpty(qr_pass)) {
				setToast("新密码或者确认密码输入为空");
			} else if (pass.length() < 6 || pass.length() > 20) {
				setToast("请输入6-20位的新密码");
			} else if (qr_pass.length() < 6 || qr_pass.length() > 20) {
				setToast("请输入6-20位的确认密码");
			} else if (!(pass.equals(qr_pass))) {
				setToast("两次密码输入不一致");
			} else {// API接口
				what = 100;
				// phone and code come from ForgetPassActivity's extras. The code is checked only
				// by the server.
				mArrayMap.put("phone", getIntent().getStringExtra("phone"));
				mArrayMap.put("newpassword", pass);
				// Both entries are sent, though the equality check above has already made them
				// identical.
				mArrayMap.put("newpass", qr_pass);
				mArrayMap.put("code", getIntent().getStringExtra("code"));
				HttpUtils_2.getInstance().postVolley(what, this,
						"https://www.service.example/servant.php/user/forget", tag, mArrayMap,
						volleyInterface);
			}
			break;
		default:
			break;
		}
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
				System.out.println("忘记密码返回的数据--->" + result);
				BaseInfo info = GsonUtils.jsonToBean(result, BaseInfo.class);
				// A message other than "SUCCESS" with code 0 falls through to the else branch,
				// which shows that message.
				if (info.code == 0 && info.message.equals("SUCCESS")) {
					setToast("密码设置成功");
					finish();
				} else if (info.code == 1 && "无数据".equals(info.message)) {
					setToast("你的密码就是当前输入密码");
					finish();
				} else {
					setToast(info.message);
				}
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

}
