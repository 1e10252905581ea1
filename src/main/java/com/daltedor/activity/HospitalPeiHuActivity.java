/*
 * Shows one caregiver's details for ordering and lets the user call them or open their comments.
 * onCreate reads the "sid" extra and binds the views. Every onResume posts the sid, the "nav"
 * extra and, when logged in, the stored uid under the tag "SINGLE", then shows a loading dialog.
 * On response code 0, setData fills the views and closes the dialog; other codes and network
 * errors close it with a toast. The dial button uses the phone that setData stores, so it has
 * nothing to call until a response arrives.
 */
package com.daltedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseActivity;
import com.daltedor.info.SingleInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.DialogUtils;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.PhoneUtils;
import com.daltedor.utils.SharedPreferencesUtils;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class HospitalPeiHuActivity extends BaseActivity implements View.OnClickListener{

	private CircleImageView mCV;//陪护头像
	private TextView mName,mPhone,mHometown,mAge,mHuling,mMiaosu;//陪护基本信息
	private TextView mPrice,mNum;//价格和数量
	private Intent mIntent;
	private LinearLayout mBohao;//拨号按钮 
	/**
	 * sid comes from the launching intent; phone stays null until setData runs.
	 */
	private String sid,phone;
	/**
	 * After setData, holds a copy of the last entry of the response list.
	 */
	private SingleInfo.singleInfo mInfo;
	private RelativeLayout mCommemt;
	private TextView mComment_num;//评价人数
	private RatingBar mStar;
	
	//服务器数据请求
	private int what;
	/**
	 * Rebuilt on every onResume, not reused between requests.
	 */
	private ArrayMap<String, String> mArrayMap;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital);
		mIntent = new Intent();
		sid = getIntent().getStringExtra("sid");
		setHeaderBack();
		setHeaderTitle("下单");
		initView();
		initListener();
	}
	
	@Override
	protected void onResume() {
		// Request code 100 comes back as what in onMySuccess and selects case 100 there.
		what = 100;
		// A fresh map each time, so a uid is sent only while the user is logged in at that resume.
		mArrayMap = new ArrayMap<String, String>();
		mArrayMap.put("id", sid);
		if(MyApplication.getLogin()){
			mArrayMap.put("uid", SharedPreferencesUtils.getString(this, "uid"));
		}
		mArrayMap.put("nav", getIntent().getStringExtra("nav"));
		// Runs on every resume, so returning from LoginActivity or CommentActivity refetches, with
		// the uid once logged in.
		HttpUtils_2.getInstance().postVolley(what, this, "https://www.carehub.example/front.php/servant/orderlist", "SINGLE", mArrayMap, volleyInterface);
		// Closed only in setData, in the non-zero-code branch or in onMyError.
		DialogUtils.getIntence().DialogShow(this);
		super.onResume();
	}
	/*-----------------------请求服务器返回的数据------------------------------*/
	private VolleyInterface volleyInterface = new VolleyInterface(HospitalPeiHuActivity.this, VolleyInterface.mListener,
			VolleyInterface.mErrorListener) {
		@Override
		public void onMySuccess(int what, String response) {
			// Only request code 100 is handled here.
			switch (what) {
			case 100:
					System.out.println("代挂号返回数据--->"+response);
					SingleInfo detail = GsonUtils.jsonToBean(response, SingleInfo.class);
					if (detail.code == 0) {
						setData(detail);
					} else {
						DialogUtils.getIntence().DialogDismiss();
						setToast(detail.message);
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
	//填充控件
	private void setData(SingleInfo detail) {
		// Each entry is copied into a new object, so when several entries come back, the last one
		// is what gets displayed.
		List<SingleInfo.singleInfo> infos = detail.list;
		for (SingleInfo.singleInfo info : infos) {
			mInfo= new SingleInfo.singleInfo();
			mInfo.sid=info.sid;//服务者id
			mInfo.name=info.name;//服务者名字
			mInfo.nike=info.nike;//昵称
			mInfo.sertitle=info.sertitle;
			mInfo.serbrief=info.serbrief;
			mInfo.ecore=info.ecore;
			
			mInfo.evanum=info.evanum;
			mInfo.birthaddr=info.birthaddr;
			mInfo.worktime=info.worktime;
			mInfo.age=info.age;
			mInfo.phone=info.phone;
			mInfo.address=info.address;
			mInfo.imgsrc=info.imgsrc;
			
			mInfo.price=info.price;
			mInfo.count=info.count;
			mInfo.smunit=info.smunit;//陪护公式时间 月、日
		}
		phone = mInfo.phone;
		mPhone.setText(mInfo.phone);
		
		// Only the first image is used, appended to the server host; when the list is null or
		// empty, the default avatar stays.
		if(mInfo.imgsrc != null && !mInfo.imgsrc.isEmpty()){
			Glide.with(this).load("https://www.carehub.example"+mInfo.imgsrc.get(0).imgsrc).into(mCV);
		}
		mName.setText(mInfo.name);
		mAge.setText(mInfo.age+"岁");
		mHometown.setText(mInfo.birthaddr);
		mHuling.setText("护龄"+mInfo.worktime+"年");
		mMiaosu.setText(mInfo.serbrief);
		// An empty or null count shows "(0)"; for example evanum "12" shows "(12)".
		if(!TextUtils.isEmpty(mInfo.evanum)){
			mComment_num.setText("("+mInfo.evanum+")");
		}else{
			mComment_num.setText("(0)");
		}
		// The score is parsed as a float, so "4.5" gives four and a half stars; a missing score
		// shows the full 5 stars.
		if(!TextUtils.isEmpty(mInfo.ecore)){
			mStar.setRating(Float.parseFloat(mInfo.ecore));
		}else{
			mStar.setRating(5.0f);
		}		
		mPrice.setText("￥"+mInfo.price);
		// With price "150" and smunit "月", the two views read "￥150" and "/月".
		mNum.setText("/"+mInfo.smunit);
		// Closed only after every view has been filled.
		DialogUtils.getIntence().DialogDismiss();
	}
	private void initListener() {
		mBohao.setOnClickListener(this);
		mCommemt.setOnClickListener(this);
	}

	private void initView() {
		mCV = (CircleImageView) findViewById(R.id.activity_hospital_servicer_image);
		mName = (TextView) findViewById(R.id.activity_hospital_servicer_name);
		mPhone = (TextView) findViewById(R.id.order_callphone_num);
		mHometown = (TextView) findViewById(R.id.activity_hospital_servicer_hometown);
		mAge = (TextView) findViewById(R.id.activity_hospital_servicer_age);
		mHuling = (TextView) findViewById(R.id.activity_hospital_servicer_length_of_service);
		mMiaosu = (TextView) findViewById(R.id.activity_hospital_servicer_jianjie);
		mPrice = (TextView) findViewById(R.id.activity_hospital_price);
		mNum = (TextView) findViewById(R.id.activity_hospital_num);
		mBohao = (LinearLayout) findViewById(R.id.bohao);
		mComment_num = (TextView) findViewById(R.id.place_an_order_user_number);
		mStar = (RatingBar) findViewById(R.id.place_an_order_user_star);
		mCommemt = (RelativeLayout) findViewById(R.id.merge_user_comment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.merge_user_comment:
			// A logged-out user is sent to LoginActivity instead; coming back triggers onResume,
			// which refetches.
			if(MyApplication.getLogin()){
				mIntent.putExtra("sid", sid);
				mIntent.setClass(this, CommentActivity.class);
				startActivity(mIntent);
			}else{
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.bohao://拨号
			// phone is empty until a response has been applied, so an early tap only shows a
			// toast.
			if (!TextUtils.isEmpty(phone)) {
				PhoneUtils.getInstance().CallPhone(this, phone);
			} else {
				setToast("号码为空");
			}
			break;
		}
		
	}
	
}
