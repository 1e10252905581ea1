/*
 * Base for screens that share a header with a title, a back button and a right-hand button. Each
 * helper looks its view up by id and does nothing when the view is absent or of another type. It
 * also provides payment constants: a server URL, a request code and two channel names.
 */
package com.daltedor.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.wallet.R;

public class BaseActivity extends FragmentActivity {
	
	
	private static String YOUR_URL = "https://shop.example/yiliao/index.php/pay/pay";
	
	protected static final String URL = YOUR_URL;  
	
	protected static final int REQUEST_CODE_PAYMENT = 1;
	protected static final String CHANNEL_WECHAT = "wx";
	protected static final String CHANNEL_ALIPAY = "alipay";
	/**
	 * Stays null until setHeadRight runs, and subclasses attach their own click listener to it.
	 */
	protected View view_right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void setHeaderTitle(String str) {
		// This id comes from com.baidu.wallet.R, while the other helpers use com.daltedor.activity.R.
		View view = findViewById(R.id.title);
		if (view instanceof TextView) {
			((TextView) view).setText(str);
		}
	}

	protected void setHeaderBack() {
		// The back button closes the activity only when the view found is an ImageView.
		View view = findViewById(com.daltedor.activity.R.id.index_back);

		if (view instanceof ImageView) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					switch (v.getId()) {
					case com.daltedor.activity.R.id.index_back:
						finish();
						break;
					}

				}
			});
		}
	}
	
	protected void setHeadRight(String str) {
		// The field is set even when the view is not a TextView, so subclasses can still attach a
		// listener to it.
		view_right = findViewById(com.daltedor.activity.R.id.index_right);
		if (view_right instanceof TextView) {
			((TextView) view_right).setText(str);
		}
	}
	
	protected void setToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
		
}
