/*
 * Registers a user in three server round trips keyed by the what codes. Tapping the code button
 * checks the phone (100); if it is free, a 60-second countdown starts and a verification code is
 * requested (101). Tapping register sends phone, password and the four-digit code (102), and on
 * success returns phone and password to the caller through setResult and finishes. phone_str,
 * password and mArrayMap carry values from the click handlers to the callbacks, and the Handler
 * drives the countdown by posting itself a message once a second.
 */
package com.daltedor.activity;

import android.app.Activity;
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
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	private EditText mRegister_phone;
	private EditText mRegister_verification;
	private EditText mRegister_password;
	private TextView mRegister_verification_btn;
	/**
	 * Phone last sent for checking or registering; the success callbacks read it, so it is set
	 * before each request goes out.
	 */
	private String phone_str;
	private Button mRegister_btn;
	private ArrayMap<String, String> mArrayMap;
	private int what;//请求标记
	/**
	 * Seconds left in the countdown; the handler puts it back to 60 when the countdown ends.
	 */
	private int time=60;//初始化60秒
	private BaseInfo baseInfo;
	private Intent mIntent;
	/**
	 * Kept as a field so callback 102 can hand the password back to the caller.
	 */
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		mIntent = new Intent();
		
		//标题
		setHeaderTitle("注册");
		setHeaderBack();
		
		initView();
		initListener();
	}
	private void initView() {
		//手机号
		mRegister_phone = (EditText) findViewById(R.id.register_phone_input);
		//获取验证码按钮
		mRegister_verification_btn = (TextView) findViewById(R.id.register_phone_verification);
		//验证码编辑框
		mRegister_verification = (EditText) findViewById(R.id.register_verification_input);
		//密码编辑框
		mRegister_password = (EditText) findViewById(R.id.register_password_input);
		//确定按钮
		mRegister_btn = (Button) findViewById(R.id.register_btn);
	}
	private void initListener() {
		mRegister_verification_btn.setOnClickListener(this);
		mRegister_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		//验证码监听器
		switch (v.getId()) {
		case R.id.register_phone_verification:
			mArrayMap = new ArrayMap<String, String>();
			
			//判断输入手机号是否为空
			phone_str = mRegister_phone.getText().toString().trim();
			mArrayMap.put("phone", phone_str);
			//如果不为空进入if，否则提示
			if (!TextUtils.isEmpty(phone_str)) {
				// Accepts 11 digits: 1 followed by one of 3, 4, 6, 7, 8, 9 and any digit, or 15
				// followed by a digit other than 4, then eight more digits.
				String regex = "^((1[346789][0-9])|(15[^4,\\D]))\\d{8}$";//手机号验证格式
				//判断是否为正确手机号码
				boolean mobileNO = isMobileNO(phone_str, regex);
				//如果为true进入if，否则提示
				if (mobileNO) {
					//设置注册标记
					what=100;
					//验证手机号是否被注册
					HttpUtils_2.getInstance().postVolley(what, this, "https://www.app.example/front.php/user/phonecheck",
							"Phone_register_Post", mArrayMap, volleyInterface);
				}else setToast("手机格式不正确，请重新输入");
			}else setToast("请输入手机号码");
			break;
		case R.id.register_btn:
			//注册按钮
			//判断所有输入框是否为空和密码输入是否正确
			String phone = mRegister_phone.getText().toString().trim();
			String verification = mRegister_verification.getText().toString().trim();
			password = mRegister_password.getText().toString().trim();
			
			// Checks run in order and the first empty field decides the message.
			if (TextUtils.isEmpty(phone)) {
				setToast("电话号码为空，请重新输入");
				break;
			}else if (TextUtils.isEmpty(verification)) {
				setToast("验证码为空，请重新输入");
				break;
			}else if (TextUtils.isEmpty(password)) {
				setToast("密码为空，请重新输入");
				break;
			}else if(isMobileNO(verification, "[0-9]*") && verification.length() == 4){
				//密码判断位数是否在6-20位之间
				if (password.length()<6||password.length()>20) {
					// Length is counted after trim: "abc12" (5 characters) is rejected, and 6 to
					// 20 characters pass.
					setToast("请输入6-20位数字或者密码");
					break;
				}
				// Stores the phone so callback 102 returns the number actually registered, even if
				// a different one was checked earlier.
				phone_str = phone;
				//把数据填入ArrayMap集合
				mArrayMap=new ArrayMap<String, String>();
				mArrayMap.put("userphone", phone);
				mArrayMap.put("userpass", password);
				//验证码交给服务器校验
				mArrayMap.put("code", verification);
				//用户类型
				mArrayMap.put("usertype", "1");
				
				//设置注册标记
				what = 102;
				//请求注册
				HttpUtils_2.getInstance().postVolley(what, this, "https://www.app.example/front.php/user/register",
						"Register_Post", mArrayMap, volleyInterface);
			}else{
				//不为4位数字进行提示
				setToast("验证码格式出错");
				// Reached when the code is not exactly four digits, such as "12a4" or "12345".
				break;
			}
			break;
		default:
			break;
		}
		
	}
	
	//计时器handler
	private Handler handler = new Handler(){
		
		// Each message with time > 0 decrements it, shows the remainder, disables the button and
		// posts the next tick one second later. From 60 the label runs 59 down to 0, and the tick
		// after 0 restores 60, the label and the listener, about 61 seconds in all.
		public void handleMessage(Message msg) {
			//判断60秒是否计时完成
			if (time>0) {
				//自减
				time--;
				//更改按钮显示文字
				mRegister_verification_btn.setText(time+"秒后重试");
				//设置字体颜色
				mRegister_verification_btn.setTextColor(Color.parseColor("#cccccc"));
				//设置按钮不可用
				mRegister_verification_btn.setEnabled(false);
				//1秒后再次计时
				handler.sendEmptyMessageDelayed(0, 1000);
				//设置按钮无法点击
				mRegister_verification_btn.setOnClickListener(null);
			}else if (time==0) {
			    //60秒后初始化时间60秒
				time=60;
				//设置按钮可用
				mRegister_verification_btn.setEnabled(true);
				//设置按钮文字
				mRegister_verification_btn.setText("获取验证码");
				//设置字体颜色
				mRegister_verification_btn.setTextColor(Color.parseColor("#000000"));
				//设置按钮监听器
				mRegister_verification_btn.setOnClickListener(RegisterActivity.this);
			}
		};
	};
	//创建监听器
	private VolleyInterface volleyInterface = new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
		
		@Override
		public void onMySuccess(int what, String result) {
			switch (what) {
			case 100:
				System.out.println("返回的值--->"+result);
				// Code 1 means the phone is already registered; any other code starts the
				// countdown and asks for a verification code.
				baseInfo = GsonUtils.jsonToBean(result, BaseInfo.class);
				//判断手机号是否注册
				if (baseInfo.code==1) {
					setToast("该电话号码已被注册，请重新输入");
					
				}else{
					//开启计时器60秒
					handler.sendEmptyMessageDelayed(0, 1000);
					//集合方式，携带手机号
					mArrayMap=new ArrayMap<String, String>();
					// A fresh map carrying only the phone is sent to the verify request.
					mArrayMap.put("phone", phone_str);
					
					//请求验证码
					getRequestVerification(mArrayMap);
				}
				break;
			// The verify response is not read; the countdown is already running.
			case 101:
				break;	
			case 102:
				
				baseInfo = GsonUtils.jsonToBean(result, BaseInfo.class);
				// Code 0 is success; phone and pass go back to the caller in mIntent with
				// RESULT_OK.
				if (baseInfo.code==0) {
					setToast("注册成功");
					//注册成功返回参数给登录页面
					mIntent.putExtra("phone", phone_str);
					mIntent.putExtra("pass", password);
					setResult(Activity.RESULT_OK,mIntent);
					finish();
				}else setToast("注册失败");
				
				break;	
			
			default:
				break;
			}
		}

		@Override
		public void onMyError(int what, VolleyError error) {
			// A network failure on any of the three requests only shows a toast; a running
			// countdown keeps going.
			setToast("网络异常，请检查网络");
		}
	};
	
	
	/**
	 * 验证码方法。
	 */
	private void getRequestVerification(ArrayMap<String, String> mArrayMap) {
		//设置请求标记
		what = 101;
		
		//获取验证码
		HttpUtils_2.getInstance().postVolley(what, this, "https://www.app.example/servant.php/user/verify", 
				"Verification_Post", mArrayMap,volleyInterface);
		
	}
	/**
	 * 正则判断方法
	 * @param mobiles 传入判断的字符串
	 * @param regex 判断格式
	 * @return 返回一个boolean值判断
	 */
	private boolean isMobileNO(String mobiles,String regex) {

		//获取正则表达式规则
		Pattern pattern = Pattern.compile(regex);
		//用正则表达式匹配传入的字符串
		Matcher matcher = pattern.matcher(mobiles);
		//返回是否匹配
		return matcher.matches();
	}
	/**
	 * 界面停止的时候取消掉所有的请求
	 */
	@Override
	protected void onStop() {
		// Cancels all three request tags; the countdown is not stopped here and runs until
		// onDestroy.
		super.onStop();
		MyApplication.getHttpVolley().cancelAll("Phone_register_Post");
		MyApplication.getHttpVolley().cancelAll("Verification_Post");
		MyApplication.getHttpVolley().cancelAll("Register_Post");
	}
	/**
	 * 界面销毁的时候停止计时器
	 */
	@Override
	protected void onDestroy() {
		// Drops pending ticks so the handler never updates the views of a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
