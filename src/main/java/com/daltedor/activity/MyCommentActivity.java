/*
 * Lets the user rate and comment on an order received as the serializable "info" extra. onCreate
 * fills the header fields from that order, and the submit button posts the text, the star score
 * and the ids to the server. A reply code of 0 shows a success toast and closes the screen, while
 * code 1 shows the server's message. The back button returns RESULT_OK with isSlide set to true.
 */
package com.daltedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseActivity;
import com.daltedor.base.BaseInfo;
import com.daltedor.info.EvaluationInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.DateUtils;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.SharedPreferencesUtils;

public class MyCommentActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mTouXiang;
	private TextView mName;
	private TextView mPhone;
	private TextView mTotal;
	private TextView mTime;
	private TextView mPrice;
	private Intent mIntent;
	private Button mComment;
	private EditText mContent;
	private RatingBar mStar;
	private ImageView mBack;
	private EvaluationInfo.evaluationInfo info;
	private ArrayMap<String, String> mArrayMap;
	private int what;
	private String tag = "COMMENT_ORDER";
	
	private VolleyInterface volleyInterface = new VolleyInterface(this,VolleyInterface.mListener,VolleyInterface.mErrorListener) {
		@Override
		public void onMySuccess(int what, String response) {
			switch (what) {
			case 100:
				BaseInfo baseInfo = GsonUtils.jsonToBean(response, BaseInfo.class);
				// Reply codes other than 0 and 1 produce no feedback.
				if (baseInfo.code==0) {
					setToast("评价成功");
					finish();
				}else if (baseInfo.code==1) {
					setToast(baseInfo.message);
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
		setContentView(R.layout.activity_order_comment);
		mIntent = new Intent();
		mArrayMap = new ArrayMap<String, String>();
		setHeaderTitle("评价订单");
		// The extra is a precondition, because its fields are read below without a null check.
		info = (EvaluationInfo.evaluationInfo) getIntent().getSerializableExtra("info");
		initView();
		if (!TextUtils.isEmpty(info.imgsrc)) {
			// imgsrc is treated as a path and appended to the server's base address.
			Glide.with(this).load("https://www.app-server.example" + info.imgsrc).into(mTouXiang);
		}
		mName.setText(info.sname);
		mTotal.setText("￥" + info.tprice);
		// A range is shown only when both start and end are present; each value is parsed as a
		// long before formatting. Otherwise a placeholder text is shown.
		if (!TextUtils.isEmpty(info.stime)&&!TextUtils.isEmpty(info.etime)) {
			mTime.setText(DateUtils.getDateToString(Long.parseLong(info.stime))+"——"+DateUtils.getDateToString(Long.parseLong(info.etime)));
		}else {
			mTime.setText("时间不详");
		}
		// For example, sprice 100, mcount 3 and smunit "h" display as "￥100*3(h)".
		mPrice.setText("￥" + info.sprice + "*" + info.mcount + "("+info.smunit+")");
		initListener();
	}

	private void initView() {
		mTouXiang = (ImageView) findViewById(R.id.item_listview_image);
		mName = (TextView) findViewById(R.id.item_listview_service_name);
		mPhone = (TextView) findViewById(R.id.item_listview_phone);
		mTotal = (TextView) findViewById(R.id.item_listview_total);
		mTime = (TextView) findViewById(R.id.item_listview_address);
		mComment = (Button) findViewById(R.id.comment_commit);
		mContent = (EditText) findViewById(R.id.content);
		mStar = (RatingBar) findViewById(R.id.item_listview_star);
		mBack = (ImageView) findViewById(R.id.index_back);
		mPrice = (TextView) findViewById(R.id.item_listview_age);
	}
	
	private void initListener(){
		mComment.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_commit:
			String content = mContent.getText().toString().trim();
			// 100 matches the only case handled in onMySuccess.
			what = 100;
			// The comment is addressed to the order's sid.
			mArrayMap.put("getter", info.sid);
			mArrayMap.put("id", SharedPreferencesUtils.getString(this, "uid"));  // 用户id
			mArrayMap.put("eid", info.id);  // 评价订单的id
			mArrayMap.put("content", content);
			int score = (int) mStar.getRating();
			// The rating is truncated, so 3.5 stars becomes score 3. The same score sets isgood
			// below: 0 or 1 gives "0", 2 to 4 gives "2" and only 5 gives "1". For example, 3.5
			// stars gives score 3 and isgood "2".
			mArrayMap.put("score", score+"");
			// isgood: 0 = bad, 2 = medium, 1 = good
			if (score<=1) {
				mArrayMap.put("isgood", "0");
			} else if (score<5) {
				mArrayMap.put("isgood", "2");
			} else{
				mArrayMap.put("isgood", "1");
			}
			// Content that is empty after trimming sends nothing and shows no message. The map
			// keys are the same on every click, so the next tap overwrites them.
			if (!TextUtils.isEmpty(content)) {
				HttpUtils_2.getInstance().postVolley(what, this, "https://www.app-server.example/servant.php/user/publish", tag, mArrayMap, volleyInterface);
			}
			break;
		case R.id.index_back:
			// The caller receives isSlide true with RESULT_OK only when leaving through this
			// button.
			mIntent.putExtra("isSlide", true);
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling by tag drops any in-flight comment request, so its success handler will not
		// run after the screen stops.
		MyApplication.getHttpVolley().cancelAll(tag);
	}
}
