/*
 * Logs a user in with a phone number and password, and stores the returned profile. onCreate fills
 * in the saved credentials and ticks the checkbox when both are present. The login button checks
 * that both fields are filled, that the phone matches the pattern and that the password is 6 to 20
 * characters, then posts request code 100 under tag and shows a dialog. On code 0, the callback
 * saves the profile, the login state and the remembered or blanked credentials, sets the global
 * login flag and finishes. onStop cancels requests under the same tag.
 */
package com.daltedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseActivity;
import com.daltedor.info.LoginInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.DialogUtils;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.SharedPreferencesUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText mLogin_username,mLogin_password;//输入用户名、密码
	private Button mLogin_login;//登录按钮
	private TextView mLogin_register,mForget_pass;//跳转到注册、忘记密码界面
	private Intent mIntent;
	private CheckBox mRemeber;
	/**
	 * Trimmed values from the last login click; the success callback reads them to decide what to
	 * remember.
	 */
	private String username,userpwd;
	
	//服务器数据请求
	private int what;
	/**
	 * Also passed to cancelAll in onStop, so it must stay equal to the tag given to postVolley.
	 */
	private String tag = "user_login";//请求的数据标记
	private ArrayMap<String, String> mArrayMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mIntent = new Intent();
		initView();
		initListener();
		
		//读取保存的账号密码
		String username = SharedPreferencesUtils.getString(this, "username");
		String userpwd = SharedPreferencesUtils.getString(this, "userpwd");
		// These locals shadow the fields, which stay null until a click; the form is prefilled
		// only when both saved values are non-empty.
		if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userpwd)){
			mLogin_username.setText(username);
			mLogin_password.setText(userpwd);
			mRemeber.setChecked(true);
		}else{
			mRemeber.setChecked(false);
		}
		
	}
	private void initView() {
		mLogin_username = (EditText) findViewById(R.id.login_name);
		mLogin_password = (EditText) findViewById(R.id.login_pass);
		mLogin_login = (Button) findViewById(R.id.login_login);
		mLogin_register = (TextView) findViewById(R.id.login_register);
		mRemeber = (CheckBox) findViewById(R.id.login_remember_pass);
		mForget_pass = (TextView) findViewById(R.id.login_forget_pass);
	}
	private void initListener() {
		mLogin_login.setOnClickListener(this);
		mLogin_register.setOnClickListener(this);
		mForget_pass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_login://登录
			// Trimming lets " 13812345678 " pass the pattern check and go out as the bare number.
			username = mLogin_username.getText().toString().trim();
			userpwd = mLogin_password.getText().toString().trim();//trim去掉前后空格
			//判断账号密码不为空
			if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userpwd)){
				//判断账号格式是否正确
				if (isMobileNO(username, "^((1[346789][0-9])|(15[^4,\\D]))\\d{8}$")) {					
					// Bounds are inclusive after trimming: "12345" is rejected and "123456" is
					// accepted.
					if (userpwd.length() >= 6 && userpwd.length() <= 20) {
						mArrayMap = new ArrayMap<String, String>();
						mArrayMap.put("userphone", username);
						mArrayMap.put("userpass", userpwd);
						// Matches case 100 in onMySuccess.
						what = 100;
						HttpUtils_2.getInstance().postVolley(what, this, "https://www.carehub.example/front.php/user/login", tag, mArrayMap,volleyInterface);
						// The message is set before the dialog is shown, so it appears on this
						// dialog.
						DialogUtils.getIntence().setMessage("正在登录，请稍后...");
						DialogUtils.getIntence().DialogShow(this);
					} else {
						setToast("密码成都长度不正确，请重新输入");
					}
				} else {
					setToast("手机号码格式不正确，请重新输入");
				}
				
			}else{
				setToast("用户名或者密码为空");
			}
			break;
		case R.id.login_register://注册
			mIntent.setClass(this, RegisterActivity.class);
			// Request code 1 is the one onActivityResult accepts.
			startActivityForResult(mIntent, 1);//接受注册页面传回的值
			break;
		case R.id.login_forget_pass://忘记密码
			mIntent.setClass(this, ForgetPassActivity.class);
			startActivity(mIntent);
			break;
		}
	}
	/*-----------------------请求服务器返回的数据------------------------------*/
	private VolleyInterface volleyInterface = new VolleyInterface(LoginActivity.this, VolleyInterface.mListener,
			VolleyInterface.mErrorListener) {//注意这里是Volley包下的Error
		@Override
		public void onMySuccess(int what, String response) {
			switch (what) {
			case 100:// 登录请求
					System.out.println("登录成功返回的值--->"+response);
					LoginInfo loginInfo = GsonUtils.jsonToBean(response,LoginInfo.class);
                     
					// Any non-zero code is reported as wrong credentials, whatever the server's
					// message says.
					if (loginInfo.code == 0) {
						setToast("登录成功");
						List<LoginInfo.logininfo> user_list = loginInfo.list;
						//从list里面取出用户的信息
						for (LoginInfo.logininfo info : user_list) {
							String uid = info.uid;
							String imgsrc = info.imgsrc;
							String name = info.name;
							String phone = info.phone;
							//将获取到的数据进行保存
							SharedPreferencesUtils.saveString(LoginActivity.this, "uid", uid);
							SharedPreferencesUtils.saveString(LoginActivity.this, "imgsrc",imgsrc);
							MyApplication.setisImage(false);
							SharedPreferencesUtils.saveString(LoginActivity.this, "name", name);
							SharedPreferencesUtils.saveString(LoginActivity.this, "phone", phone);
						}
						//保存登录状态
						SharedPreferencesUtils.saveBoolean(LoginActivity.this, "login_state", true);
						//保存用户账号和密码,判断记住密码是否被选中
						if(mRemeber.isChecked()){
							// The trimmed values typed for this login are saved, not the raw field
							// text.
							SharedPreferencesUtils.saveString(LoginActivity.this, "username", username);
							SharedPreferencesUtils.saveString(LoginActivity.this, "userpwd", userpwd);
						}else{
							// Blanking both values makes the isEmpty check in onCreate skip the
							// prefill and leave the box unticked next time.
							SharedPreferencesUtils.saveString(LoginActivity.this, "username", "");
							SharedPreferencesUtils.saveString(LoginActivity.this, "userpwd", "");
						}
						//把全局的login置为true
						MyApplication.setLogin(true);
						// The global login flag is set just before this, so
						// HospitalPeiHuActivity's onResume includes the uid once this screen
						// closes.
						DialogUtils.getIntence().DialogDismiss();
						LoginActivity.this.finish();
					} else {
						setToast("用户名或者密码错误");
						DialogUtils.getIntence().DialogDismiss();
					}
				break;	
			}	
		}
		@Override
		public void onMyError(int what, VolleyError error) {
			setToast("网络异常，请检查网络");
			DialogUtils.getIntence().DialogDismiss();
		}
	};
	/*-----------------------------重写回调函数---------------------------------*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The register screen's "phone" and "pass" extras only fill in the fields; the user still
		// has to tap login.
		if(requestCode == 1 && resultCode==RESULT_OK){
			mLogin_username.setText(data.getStringExtra("phone"));
			mLogin_password.setText(data.getStringExtra("pass"));
		}
	}
	//判断用户输入是否符合手机号格式
	private boolean isMobileNO(String phone, String regex) {
		// The pattern is compiled on every call, and matches() needs the whole string to fit. With
		// the pattern from onClick, 13812345678 passes (138 followed by eight digits), 15412345678
		// fails because the 15 branch excludes 4, and a 12-digit number fails on length.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}
	 //取消登录请求
	@Override
	protected void onStop() {
		// Cancels by the same tag passed to postVolley, so a login still in flight when the screen
		// stops does not reach the callback.
		MyApplication.getHttpVolley().cancelAll(tag);
		super.onStop();
	}

}
