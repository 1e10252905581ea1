/*
 * Submits the text typed on the feedback screen, together with the stored uid, to the feedback
 * endpoint under the "USER_FEEDBACK" tag. The result is reported in a toast: a thank-you when code
 * is 0, otherwise the server's message. Pending requests are cancelled by that tag in onDestroy.
 */
package com.daltedor.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseActivity;
import com.daltedor.base.BaseInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.SharedPreferencesUtils;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private Button mCommit;// 提交
	private EditText mContent;// 提交内容
	private String uid;// uid

	/**
	 * Fixed at 100 in onCreate; the case 100 branch in onMySuccess matches it.
	 */
	private int what;
	private ArrayMap<String, String> mArrayMap;// 参数

	/**
	 * 生命周期方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Read once at creation, so every submit from this screen sends the same uid.
		uid = SharedPreferencesUtils.getString(this, "uid");
		setHeaderBack();
		setHeaderTitle("意见反馈");
		initView();
		initListener();
		what = 100;
	}

	private void initView() {
		mCommit = (Button) findViewById(R.id.feedback_commit);
		mContent = (EditText) findViewById(R.id.feedback_content);
	}

	private void initListener() {
		mCommit.setOnClickListener(this);
	}

	/**
	 * 提交按钮点击事件，提交反馈内容
	 */
	@Override
	public void onClick(View v) {
		String content = mContent.getText().toString().trim();
		// A fresh map per tap means no parameters from an earlier submit carry over.
		mArrayMap = new ArrayMap<String, String>();
		mArrayMap.put("uid", uid);
		mArrayMap.put("content", content);
		// No dialog is shown and the button stays enabled, so each tap queues another post.
		HttpUtils_2.getInstance().postVolley(what, this,
				"https://www.service.example/front.php/user/feekback", "USER_FEEDBACK", mArrayMap,
				volleyInterface);
	}

	/**
	 * 销毁时取消请求
	 */
	@Override
	protected void onDestroy() {
		MyApplication.getHttpVolley().cancelAll("USER_FEEDBACK");
		super.onDestroy();
	}

	/**
	 * 网络请求控制器
	 */
	private VolleyInterface volleyInterface = new VolleyInterface(
			FeedbackActivity.this, VolleyInterface.mListener,
			VolleyInterface.mErrorListener) {
		@Override
		public void onMySuccess(int what, String result) {
			switch (what) {
			case 100:
				BaseInfo info = GsonUtils.jsonToBean(result, BaseInfo.class);
				// Any non-zero code shows the server-supplied message as is.
				if (info.code == 0) {
					setToast("提交成功，谢谢你的反馈！");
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
