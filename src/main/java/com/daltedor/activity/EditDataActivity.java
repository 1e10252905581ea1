/*
 * Collects a watched person's address, nickname, name, age, height, phone and sex, and posts them
 * as an add or an edit request. The intent extra "id" chooses the mode. In edit mode, the
 * Serializable "info" extra pre-fills the form and supplies the record id. Tapping the header's
 * confirm button builds the parameter map and shows a progress dialog. It then posts with request
 * code 100 (add) or 101 (edit). The Volley callback decodes a BaseInfo, closes the screen on
 * success, and always dismisses the dialog.
 */
package com.daltedor.activity;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseActivity;
import com.daltedor.base.BaseInfo;
import com.daltedor.info.MyAttentionInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.DialogUtils;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.SharedPreferencesUtils;

public class EditDataActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private EditText mAddress;// 地址
	private EditText mNick;// 关联昵称
	private EditText mName;// 关联姓名
	private EditText mAge;// 年龄
	private EditText mHeight;// 身高
	private EditText mPhone;// 电话号码
	private RadioGroup mSex_group;
	private RadioButton mSex_man, mSex_woman;
	/**
	 * Holds the trimmed label text of the checked radio button, not a code. It starts as the man
	 * button's label and is replaced in onCheckedChanged, then sent as the "sex" parameter.
	 */
	private String mSex;

	/**
	 * Request code handed to postVolley and passed back to onMySuccess so the callback can tell
	 * add (100) from edit (101).
	 */
	private int what;
	/**
	 * Read from the "id" extra, defaulting to -1. A value other than 1 or 2 makes the confirm tap
	 * show the toast but post nothing.
	 */
	private int type;// 判断1.add，2.edit
	/**
	 * Created once and reused on every confirm tap. put overwrites the same keys, so a second tap
	 * resends the current field values.
	 */
	private ArrayMap<String, String> mArrayMap;// 参数
	private MyAttentionInfo.myAttentionInfo attention;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_data);
		mArrayMap = new ArrayMap<String, String>();
		setHeaderTitle("编辑资料");
		setHeaderBack();
		setHeadRight("确定");
		initView();
		// The listeners must be registered before the edit-mode setChecked calls below, so that
		// those calls reach onCheckedChanged and update mSex.
		initListener();
		// Default sex used until a radio check event fires.
		mSex = mSex_man.getText().toString().trim();
		type = this.getIntent().getIntExtra("id", -1);
		if (type == 2) {
			// Kept in a field because onClick later reads attention.id as the "cid" parameter.
			attention = (MyAttentionInfo.myAttentionInfo) getIntent().getSerializableExtra("info");
			mAddress.setText(attention.address);
			mNick.setText(attention.concernnike);
			mName.setText(attention.concername);
			mAge.setText(attention.age);
			mHeight.setText(attention.height);
			mPhone.setText(attention.telphone);
			// Sex arrives as "1" or "2". Any other value leaves both buttons as the layout set
			// them, and mSex keeps the man label.
			if ("1".equals(attention.sex)) {
				mSex_man.setChecked(true);
			} else if ("2".equals(attention.sex)) {
				mSex_woman.setChecked(true);
			}
		}
	}

	private void initView() {
		mAddress = (EditText) findViewById(R.id.edit_data_address);
		mNick = (EditText) findViewById(R.id.edit_data_relational_nickname);
		mName = (EditText) findViewById(R.id.edit_data_name);
		mAge = (EditText) findViewById(R.id.edit_data_age);
		mHeight = (EditText) findViewById(R.id.edit_data_height);
		mPhone = (EditText) findViewById(R.id.edit_data_phone);
		mSex_group = (RadioGroup) findViewById(R.id.edit_data_sex);
		mSex_man = (RadioButton) findViewById(R.id.edit_data_man);
		mSex_woman = (RadioButton) findViewById(R.id.edit_data_woman);
	}

	private void initListener() {
		view_right.setOnClickListener(this);
		mSex_group.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_right:// header右部的确定
			setToast("提交信息");
			String address = mAddress.getText().toString().trim();
			String name = mName.getText().toString().trim();
			String nick = mNick.getText().toString().trim();
			String age = mAge.getText().toString().trim();
			String height = mHeight.getText().toString().trim();
			String phone = mPhone.getText().toString().trim();
			if (type == 1) {// add
				what = 100;
				// The add request identifies the owner by the uid stored in shared preferences.
				// The edit request instead identifies the record by cid.
				mArrayMap.put("uid", SharedPreferencesUtils.getString(this,
						"uid"));
				// The add endpoint takes the address under "address", while the edit branch below
				// sends it under "addr".
				mArrayMap.put("address", address);
				mArrayMap.put("cname", name);
				mArrayMap.put("cnike", nick);
				mArrayMap.put("age", age);
				mArrayMap.put("sex", mSex);
				mArrayMap.put("height", height);
				mArrayMap.put("telphone", phone);
				HttpUtils_2.getInstance().postVolley(what, this,
						"https://www.service.example/front.php/user/addCare", "ADD_ATTENTION",
						mArrayMap, volleyInterface);
				// Shown after the request is queued. onMySuccess or onMyError dismisses it.
				DialogUtils.getIntence().DialogShow(this);
			} else if (type == 2) {// edit
				what = 101;
				mArrayMap.put("cid", attention.id);
				mArrayMap.put("addr", address);
				mArrayMap.put("cname", name);
				mArrayMap.put("cnike", nick);
				mArrayMap.put("age", age);
				mArrayMap.put("sex", mSex);
				mArrayMap.put("height", height);
				mArrayMap.put("telphone", phone);
				HttpUtils_2.getInstance().postVolley(what, this,
						"https://www.service.example/front.php/user/recare", "EDITOR_ATTENTION",
						mArrayMap, volleyInterface);
				DialogUtils.getIntence().DialogShow(this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling by the tags used in onClick keeps pending responses from reaching the
		// callbacks after the activity is gone.
		MyApplication.getHttpVolley().cancelAll("EDITOR_ATTENTION");
		MyApplication.getHttpVolley().cancelAll("ADD_ATTENTION");
		super.onDestroy();
	}

	private VolleyInterface volleyInterface = new VolleyInterface(this,
			VolleyInterface.mListener, VolleyInterface.mErrorListener) {
		@Override
		public void onMySuccess(int what, String result) {
			switch (what) {
			case 100:// add
				System.out.println("添加关注者返回的值--->" + result);
				BaseInfo info = GsonUtils.jsonToBean(result, BaseInfo.class);
				// Only code 0 together with message "SUCCESS" closes the screen. Any other
				// response just dismisses the dialog and leaves the form open with no message.
				if (info.code == 0 && "SUCCESS".equals(info.message)) {
					setToast("添加成功");
					finish();
				}
				break;
			case 101:// edit
				System.out.println("编辑关注者返回的值--->" + result);
				BaseInfo editInfo = GsonUtils.jsonToBean(result, BaseInfo.class);
				if (editInfo.code == 0 && "SUCCESS".equals(editInfo.message)) {
					setToast("编辑成功");
					finish();
				}
				break;

			default:
				break;
			}
			// Placed after the switch so that the dialog is dismissed for every request code,
			// whatever the outcome.
			DialogUtils.getIntence().DialogDismiss();
		}

		@Override
		public void onMyError(int what, VolleyError error) {
			setToast("网络异常，请检查网络");
			DialogUtils.getIntence().DialogDismiss();
		}
	};

	/**
	 * RadioGroup的监听事件
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids other than the two sex buttons leave mSex unchanged.
		if (checkedId == R.id.edit_data_woman) {
			mSex = mSex_woman.getText().toString().trim();
		} else if (checkedId == R.id.edit_data_man) {
			mSex = mSex_man.getText().toString().trim();
		}
	}

}
