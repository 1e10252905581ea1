/*
 * Shows one merchant's packages for ordering. onResume posts the sid taken from the launching
 * intent, plus uid when logged in and the nav extra, under request code 102. The Volley callback
 * hands the parsed BirthPackageInfo to setData, which fills the shop header, the image pager and
 * the package list. Tapping a package highlights it through MyAdapter and writes its price into
 * the total, which a coupon result can then lower and the pay button reads back from the TextView.
 * The shown total text and the Total field are the state shared between these steps.
 */
package com.daltedor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseActivity;
import com.daltedor.info.BirthPackageInfo;
import com.daltedor.info.SingleInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.DialogUtils;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.MyBaseAdapter;
import com.daltedor.utils.PayUtils;
import com.daltedor.utils.SharedPreferencesUtils;
import com.daltedor.utils.ViewPagerUtils;

import java.util.List;

public class PlaceAnOrder_four_Activity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private RelativeLayout mUser_commemt;
	private LinearLayout mCoupons;//优惠券布局
	private ArrayMap<String, String> mArrayMap;

	/**
	 * Read by onResume, so it must be set in onCreate before the first resume; 102 is the only
	 * code the success callback handles.
	 */
	private int what;//请求标记
	private TextView mCallPhone_num;
	private TextView mNick;
	private TextView mAddress;
	private TextView mComment_num;
	private RatingBar mStar;
	private ListView mListView;
	/**
	 * Read from the "jid" extra but sent to the server and to CommentActivity under the key "sid".
	 */
	private String id;//sid,商品id
	/**
	 * One Intent is reused for every launch from onClick, so extras put by an earlier click (sid,
	 * coupons) stay on it for later launches.
	 */
	private Intent mIntent;
	private MyAdapter myAdapter;
	private TextView mReal_ToTal;
	private RadioButton mPay_ali;
	private RadioButton mPay_weixin;
	private RadioButton mPay_service;
	/**
	 * Price string of the tapped package, kept unparsed; it is null until onItemClick runs, and
	 * onActivityResult checks that before applying a coupon.
	 */
	private String Total;
	private TextView mCoupon_num;
	private Button mPay;//支付
	private EditText mRemark;//备注
	/**
	 * Request code PaymentTask uses to start payment; the coupon screen uses 2, and
	 * onActivityResult tells the two apart by these values.
	 */
	private static final int REQUEST_CODE_PAYMENT = 0;
	private String PayType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_an_order_4);
		mIntent = new Intent();
		//获得跳转传入的id
		id = getIntent().getStringExtra("jid");
		
		setHeaderTitle("下单");
		setHeaderBack();
		
		initView();
		initListener();
		
		//设置请求标记号
		what = 102;
		mArrayMap = new ArrayMap<String, String>();
		
	}
	@Override
	protected void onResume() {
		// Rebuilt on every resume, so each return to the screen refetches with the current login
		// state; uid is added only while logged in.
		mArrayMap = new ArrayMap<String, String>();
		mArrayMap.put("sid", id);
		//判断是否登录，如果登录
		if(MyApplication.getLogin()){
			mArrayMap.put("uid", SharedPreferencesUtils.getString(this, "uid"));
		}
		//传入跳转标记
		mArrayMap.put("nav", getIntent().getStringExtra("nav"));
		// The "BIRTH_CHOICE" tag is the one onStop cancels, so a response can't arrive for a
		// stopped screen.
		HttpUtils_2.getInstance().postVolley(what, this, "https://www.app.example/front.php/order/sytc",
				"BIRTH_CHOICE", mArrayMap, volleyInterface);
		//显示dialog
		DialogUtils.getIntence().DialogShow(this);
		super.onResume();
	}
	
	//监听器
	private VolleyInterface volleyInterface=new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {
		
		// The loading dialog shown in onResume is dismissed here and in onMyError, whatever code
		// the server returns.
		@Override
		public void onMySuccess(int what, String result) {
			
			switch (what) {
				case 102:
					
					BirthPackageInfo detail = GsonUtils.jsonToBean(result, BirthPackageInfo.class);
					// Code 0 means success; any other code only shows the server's message and
					// leaves the screen unfilled.
					if (detail.code==0) {
						
						setData(detail);
					} else {
						setToast(detail.message);
					}
					
					break;

				default:
					break;
			}
			DialogUtils.getIntence().DialogDismiss();
			
		}

		@Override
		public void onMyError(int what, VolleyError error) {
			
			setToast("网络异常，请检查网络");
			DialogUtils.getIntence().DialogDismiss();
			
		}
	};
	
	private void initView() {
		//用户评论
		mUser_commemt = (RelativeLayout) findViewById(R.id.merge_user_comment);
		
		//优惠券
		mCoupons = (LinearLayout) findViewById(R.id.place_an_order_four_coupons);
		
		//支付
		mPay = (Button) findViewById(R.id.pay);
		
		//商家信息
		mCallPhone_num = (TextView) findViewById(R.id.place_an_order_shop_phone);
		mNick = (TextView) findViewById(R.id.place_an_order_shop_name);
		mAddress = (TextView) findViewById(R.id.place_an_order_shop_address);
		mComment_num = (TextView) findViewById(R.id.place_an_order_user_number);
		mStar = (RatingBar) findViewById(R.id.place_an_order_user_star);
		
		//套餐集合
		mListView = (ListView) findViewById(R.id.single_information_merge_list);
		//合计
		mReal_ToTal = (TextView) findViewById(R.id.place_an_order_real_payment_price);
		//支付方式
		mPay_ali = (RadioButton) findViewById(R.id.place_an_order_alipay_rb);
		mPay_weixin = (RadioButton) findViewById(R.id.place_an_order_micro_channel_pay_rb);
		mPay_service = (RadioButton) findViewById(R.id.place_an_order_service_after_pay_rb);
	
		//备注
		mRemark = (EditText) findViewById(R.id.merge_5_remark);
		
		//优惠券数量
		mCoupon_num = (TextView) findViewById(R.id.merge_4_coupons_num);
	}

	private void initListener() {
		mUser_commemt.setOnClickListener(this);
		mCoupons.setOnClickListener(this);
		mPay.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		
		// The comment and coupon branches check login first and send the user to LoginActivity
		// otherwise.
		switch (v.getId()) {
		case R.id.merge_user_comment:
			//用户评论
			//判断是否已登录
			if (MyApplication.getLogin()) {
				//传入sid
				mIntent.putExtra("sid", id);
				mIntent.setClass(this, CommentActivity.class);
			}else{
				mIntent.setClass(this, LoginActivity.class);
			}
			startActivity(mIntent);
			break;
		case R.id.place_an_order_four_coupons:
			//优惠券
			//判断是否已登录
			if (MyApplication.getLogin()) {
				//传入优惠券标记
				mIntent.putExtra("coupons", 1);
				mIntent.setClass(this, MenuActivity.class);
				// Started for result with request code 2 so the chosen coupon's "money" extra
				// comes back to onActivityResult.
				startActivityForResult(mIntent,2);
			}else{
				mIntent.setClass(this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.pay:
			//支付按钮
			//判断是否选择套餐
			int intTotal = Integer.parseInt(mReal_ToTal.getText().toString().trim().substring(1, mReal_ToTal.getText().toString().trim().length()));
			// A zero total stops with a prompt to choose a package.
			if (intTotal==0) {
				setToast("请选择需要购买的套餐");
			}
			break;

		default:
			break;
		}
	}
	
	
	@Override
	protected void onStop() {
		//取消以前请求
		MyApplication.getHttpVolley().cancelAll("SUBMIT_ORDER");
		// Cancels by the tags given to postVolley, so responses that land after the screen is
		// hidden are dropped.
		MyApplication.getHttpVolley().cancelAll("BIRTH_CHOICE");
		super.onStop();
	}
	/**
	 * 显示数据
	 */
	private void setData(BirthPackageInfo detail) {
		//获取对象
		BirthPackageInfo.OrgOrder infos = detail.list;
		
		//设置优惠券数量/有数量显示，0没有就去掉//没数据取消
		if (TextUtils.isEmpty(infos.count)) mCoupon_num.setVisibility(View.GONE);
		else if (Integer.parseInt(infos.count)==0) mCoupon_num.setVisibility(View.GONE);
		else{
			// Reached only when count is non-empty and not "0"; "3" shows "3张优惠券". A count that
			// isn't an integer makes the parseInt above throw.
			mCoupon_num.setVisibility(View.VISIBLE);
			mCoupon_num.setText(infos.count+"张优惠券");
		}
		//设置数据:联系电话、名称、地址、评论数、评论星星、图片、套餐
		mCallPhone_num.setText(infos.phone);
		mNick.setText(infos.nike);
		mAddress.setText(infos.address);
		
		//有数量设置，无则设置成0
		if (!TextUtils.isEmpty(infos.evanum)) {
			// Empty fields fall back to "(0)" reviews and a 5-star rating; a non-empty ecore must
			// parse as a float.
			mComment_num.setText("("+infos.evanum+")");
		}else
			mComment_num.setText("(0)");
		//有评论星评设置，无则设置成5星
		if (!TextUtils.isEmpty(infos.ecore)) {
			mStar.setRating(Float.parseFloat(infos.ecore));
		}else
			mStar.setRating(5);
		//商列表图片
		List<SingleInfo.imgs> imgsrcs = infos.imgsrc;
		// Hands the images to the shared ViewPagerUtils instance, which onDestroy stops.
		ViewPagerUtils.getIntance().setData(this,imgsrcs);
		//套餐
		List<BirthPackageInfo.Smeal> Data = infos.smeal;
		// A new adapter per response starts with no row highlighted, so a refetch on resume clears
		// the highlight while Total and the shown total keep the earlier price.
		myAdapter = new MyAdapter(this,Data);
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(this);
		// Must run after setAdapter, because it measures the rows through the list's adapter.
		setListViewHeightBasedOnChildren(mListView);//完美解决ListView嵌套ListView
	}
	
	/**
	 * Lists each package as title and ￥price, coloring only the row at position in the highlight
	 * color; -1 means no row is highlighted.
	 */
	private class MyAdapter extends MyBaseAdapter<BirthPackageInfo.Smeal>{

		//储存点击的位置
		private int position=-1;
		//储存数据
		private List<BirthPackageInfo.Smeal> mList;
		
		public MyAdapter(Context context, List<BirthPackageInfo.Smeal> Data) {
			super(context, Data);
			mList = Data;
		}
		
		//设置点击位置
		public void setPosition(int position) {
			this.position = position;
			// Forces visible rows to rebind, so the old highlight is repainted black and the new
			// row colored.
			notifyDataSetChanged();//更新适配器
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//自定义ViewHolder，省去findViewById时间，提高加载速度
			ViewHolder viewholder;
			// Rows are inflated once and then recycled; the holder stored in the tag saves
			// repeating findViewById.
			if (convertView==null) {
				convertView = inflater.inflate(R.layout.item_single_list, null);
				
				viewholder = new ViewHolder();
				viewholder.TextTc = (TextView) convertView.findViewById(R.id.sing_information_mergr_list_tc);
				viewholder.TextPrice = (TextView) convertView.findViewById(R.id.sing_information_mergr_list_jg);
				
				convertView.setTag(viewholder);
			}else{
				viewholder = (ViewHolder) convertView.getTag();
			}
			//获取数据源
			BirthPackageInfo.Smeal info = mList.get(position);
			
			//判断点击位置是否需要改变颜色
			if (this.position==position) {
				// Both branches set a color because a recycled row may still carry the highlight
				// of the position it showed before.
				viewholder.TextPrice.setTextColor(Color.parseColor("#03A9F4"));
				viewholder.TextTc.setTextColor(Color.parseColor("#03A9F4"));
			}else{
				viewholder.TextPrice.setTextColor(Color.parseColor("#000000"));
				viewholder.TextTc.setTextColor(Color.parseColor("#000000"));
			}
			viewholder.TextPrice.setText("￥"+info.smuprice);
			viewholder.TextTc.setText(info.smtitle);
			
			return convertView;
		}
		//内部类，缓冲查找View
		private class ViewHolder{
			
			private TextView TextTc;
			private TextView TextPrice;
		}
	}
	/***
	 * 完美解决ListView嵌套ListView
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) { 
		// 获取ListView对应的Adapter 
		ListAdapter listAdapter = listView.getAdapter(); 
		// Gives the list a fixed height that fits all rows so it can show everything inside an
		// outer scrolling layout.
		if (listAdapter == null) { 
			return; 
		} 
		int totalHeight = 0; 
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目 
			View listItem = listAdapter.getView(i, null, listView); 
			// measure(0, 0) passes unspecified specs, so each row reports its natural size.
			listItem.measure(0, 0); // 计算子项View 的宽高 
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
		} 
		ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		// Adds one divider between each pair of rows: 3 rows of 100 px with 2 px dividers give 300
		// + 2 × 2 = 304.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度 
		// params.height最后得到整个ListView完整显示需要的高度 
		listView.setLayoutParams(params); 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the image pager started by setData.
		ViewPagerUtils.getIntance().setRunning(false);
	}
	
	/**
	 * Highlights the tapped row and shows its price as the total, replacing any coupon-adjusted
	 * total shown before.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
			
		//获得当前点击的对象
		BirthPackageInfo.Smeal info = (BirthPackageInfo.Smeal) parent.getItemAtPosition(position);
		
		//通过item对象改变样式,将内部类中点击位置变成当前项
		myAdapter.setPosition(position);
		//设置合计
		Total = info.smuprice;
		mReal_ToTal.setText("￥"+Total);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//支付页面返回处理
		if (requestCode== REQUEST_CODE_PAYMENT) {
			if(resultCode == Activity.RESULT_OK) {
				// Restores the pay listener that PaymentTask.onPreExecute removed.
				mPay.setOnClickListener(this);
				// Payment outcome arrives as the pay_result, error_msg and extra_msg extras, which
				// PayUtils turns into a message.
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
				PayUtils.showMsg(result, errorMsg, extraMsg,this);
			}
		}
		//优惠券/积分返回数据
		else if (requestCode==2) {
			if (resultCode==Activity.RESULT_OK) {
				
				// A coupon needs a chosen package. The total becomes Total minus money, floored at
				// zero: 199 − 50 shows ￥149 and 30 − 50 shows ￥0. It always starts from Total, so
				// a second coupon replaces the first instead of stacking.
				if (!TextUtils.isEmpty(Total)) {
					String money = data.getStringExtra("money");
					mReal_ToTal.setText("￥"+Math.max(0, Integer.parseInt(Total)-Integer.parseInt(money)));
				}else
				setToast("请选择服务项目");
					
			}
		}
	}
	
	
	/**
	 * 支付回调
	 *
	 */
	public class PaymentTask extends AsyncTask<PayUtils.PaymentRequest, Void, String> {

	    /**
	     * Removes the pay listener before the background step so repeated taps can't start another
	     * task; onActivityResult puts it back when payment returns RESULT_OK.
	     */
	    @Override
	    protected void onPreExecute(){
	    	//锁定点击键防止多次请求
	    	mPay.setOnClickListener(null);
	    }

	    @Override
	    protected String doInBackground(PayUtils.PaymentRequest... pr) {
	        PayUtils.PaymentRequest paymentRequest = pr[0];
	        String data = null;
	        Gson gson = new Gson();
	        String json = gson.toJson(paymentRequest);
	        System.out.println("服务端返回的charge--->" + data);
	        return data;
	    }

	    @Override
	    protected void onPostExecute(String data) {
	        // A null charge shows an error through PayUtils; otherwise the charge is passed to the
	        // payment screen, started with REQUEST_CODE_PAYMENT so its outcome returns to
	        // onActivityResult.
	        if (data == null) {
	            PayUtils.showMsg("请求出错", "请检查URL", "URL无法获取charge",PlaceAnOrder_four_Activity.this);
	        } else {
	            Log.d("charge", data);
	            Intent intent = new Intent();
	            String packageName = getPackageName();
	            // Built from getPackageName(), so the target class must be WXPayEntryActivity in
	            // the wxapi subpackage of the running app.
	            ComponentName componentName = new ComponentName(packageName,packageName+".wxapi.WXPayEntryActivity");
	            intent.setComponent(componentName);
	            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
	            startActivityForResult(intent, REQUEST_CODE_PAYMENT);
	        }
	    }
	}
}
