/*
 * Lets the signed-in user change their login password. A button click reads the old, new and
 * confirmation fields, checks that none is empty and that the new and confirmation values match,
 * then posts them with the stored "uid" to the user/alter endpoint. The result comes back through
 * the volleyInterface callbacks, which show the server message or close the screen on success.
 */
package com.daltedor.activity;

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
import com.daltedor.utils.SharedPreferencesUtils;

/*
 * 修改登录密码界面
 */
public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mJiu, mXin, mQr;
	private Button mBtn;
	private ArrayMap<String, String> mArrayMap;

	private int what;
	/**
	 * Callbacks for every request this screen sends; the what code passed to postVolley is handed
	 * back here to pick the branch.
	 */
	private VolleyInterface volleyInterface = new VolleyInterface(this,
			VolleyInterface.mListener, VolleyInterface.mErrorListener) {

		@Override
		public void onMySuccess(int what, String result) {
			switch (what) {
			case 100:
				BaseInfo info = GsonUtils.jsonToBean(result, BaseInfo.class);
				// A code of 0 means the change was accepted, so the screen closes; any other code
				// shows the server's message and keeps the user's input for another try.
				if (info.code == 0) {
					setToast("修改成功");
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pass);

		mArrayMap = new ArrayMap<String, String>();

		setHeaderBack();

		setHeaderTitle("修改密码");

		initView();
		initListener();
	}

	private void initView() {
		mJiu = (EditText) findViewById(R.id.change_pass_jiu);
		mXin = (EditText) findViewById(R.id.change_pass_xin);
		mQr = (EditText) findViewById(R.id.change_pass_qr);
		mBtn = (Button) findViewById(R.id.change_pass_btn);
	}

	private void initListener() {
		mBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_pass_btn:
			String jiu = mJiu.getText().toString().trim();
			String xin = mXin.getText().toString().trim();
			String qr = mQr.getText().toString().trim();
			// Checks run in order and stop at the first failure, so only one toast is ever shown
			// per click.
			if (TextUtils.isEmpty(jiu)) {
				setToast("旧密码为空");
			} else if (TextUtils.isEmpty(xin)) {
				setToast("新密码为空");
			} else if (TextUtils.isEmpty(qr)) {
				setToast("确认密码为空");
			} else if (!xin.equals(qr)) {
				setToast("确认密码与新密码不一致");
			} else {
				what = 100;
				mArrayMap.put("id",
						SharedPreferencesUtils.getString(this, "uid"));
				mArrayMap.put("oldpass", jiu);
				mArrayMap.put("newpass", xin);
				// The confirmation field is sent as well; it has just been checked equal to the
				// new password, so both fields carry the same text.
				mArrayMap.put("newpassword", qr);
				HttpUtils_2.getInstance().postVolley(what, this,
						"https://www.server.example/servant.php/user/alter",
						"UPDATE_PASS", mArrayMap, volleyInterface);
			}
			break;

		default:
			break;
		}
	}
}
