/*
 * Shows the about-us HTML page packed in the app's assets in a WebView, under the base activity's
 * header given a back control and a title.
 */
package com.daltedor.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.daltedor.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {

	private WebView mWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setHeaderBack();
		setHeaderTitle("关于我们");
		mWeb = (WebView) findViewById(R.id.about_us_web);
		mWeb.loadUrl("file:///android_asset/about_us.html");
	}

}
