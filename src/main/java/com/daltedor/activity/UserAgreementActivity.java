/*
 * Shows the user agreement screen with a back header, loading the bundled about_us.html from the
 * app's assets into a WebView.
 */
package com.daltedor.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.daltedor.base.BaseActivity;

public class UserAgreementActivity extends BaseActivity {

	private WebView mWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement_user);
		//设置返回键
		setHeaderBack();
		//设置标题
		setHeaderTitle("用户协议");
		//控件
		mWeb = (WebView) findViewById(R.id.activity_agreement_user_web);
		//加载本地静态网页
		mWeb.loadUrl("file:///android_asset/about_us.html");
		
	}
	
}
