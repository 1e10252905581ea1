/*
 * Shows a filterable, pull-to-refresh list of providers for the category label passed in the
 * "XqContent" extra, with one row layout for person labels and another for organization labels.
 * onCreate sets the four filter-header captions and requests the age or area option list. postHttp
 * then shows any cached list from SharedPreferences and posts the category's list request. A
 * header tap fills the one shared popup with options, and a popup pick rebuilds mArrayMap and
 * reposts the list request. Every reply returns through volleyInterface.onMySuccess, keyed by the
 * request code in what, and a row tap starts the next screen chosen by the same label.
 */
package com.daltedor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.daltedor.adapter.PopupWindowAdapter;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseActivity;
import com.daltedor.info.AgeInfo;
import com.daltedor.info.AreaInfo;
import com.daltedor.info.OrgInfo;
import com.daltedor.info.PersonInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.DialogUtils;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.MyBaseAdapter;
import com.daltedor.utils.RefreshUtils;
import com.daltedor.utils.SharedPreferencesUtils;
import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 菜单详情
 */
public class MenuXqActivity<T> extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The second view of each pair is a TextView used only for its background arrow drawable;
	 * sanjiao resets all four.
	 */
	private TextView mXq_JG_text_one,mXq_JG_image_one;
	private TextView mXq_JG_text_two,mXq_JG_image_two;
	private TextView mXq_JG_text_three,mXq_JG_image_three;
	private TextView mXq_JG_text_four,mXq_JG_image_four;
	private LinearLayout mXq_qj_one,mXq_qj_two,mXq_qj_three,mXq_qj_four;
	private ListView mPop_list;
	/**
	 * One popup adapter serves all four headers; its type, 1 to 4, tells onItemClick how to read
	 * the picked item and which list request to send.
	 */
	private PopupWindowAdapter<T> adapter;
	/**
	 * Options in the popup, rebuilt on each header open and by the 101/102 replies; raw casts to T
	 * let strings, AreaInfo.areaInfo and AgeInfo.ageInfo share one list.
	 */
	private List<T> mList_qj;
	private PopupWindow mPopupWindow;
	/**
	 * True while the popup shows; any header tap while it is true only closes the popup, so
	 * switching headers takes two taps.
	 */
	private boolean isOpen;
	private PullToRefreshListView mService_list;
	/**
	 * Coupon total from the "total_coupons" extra, forwarded as "coupons_total" when a row is
	 * tapped.
	 */
	private String conpons;
	private LinearLayout mLayout;
	private MyServiceAdapter myServiceAdapter;
	/**
	 * Rows of the main list, either PersonInfo.personInfo or OrgInfo.orgInfo copies; setList_Org
	 * and setList_Person replace it on a fresh load and append to it while RefreshUtils reports
	 * loading more.
	 */
	private List<T> mList;
	private Intent mIntent;
	/**
	 * Category label from the "XqContent" extra; it picks header captions, request codes, nav
	 * value, cache key, row layout and target screen.
	 */
	private String XqContent;
	/*排序方式，错位显示*/
	private String[] price = {"不限","从高到低","从低到高"};
	private String[] des = {"不限","距离最近"};
	private String[] isgood = {"不限","好评优先"};
	private String[] comment = {"不限","评论最多"};
	/*不限显示*/
	private String all[] = {"不限","全部"};
	private TextView mDistance,mAge;
	/**
	 * Header (1 to 4) whose popup is open, or -1 when closed; onItemClick writes the picked label
	 * into that header, and the 101/102 replies update the popup only when their own header is
	 * open.
	 */
	private int flag = -1;/**flag为表示，关闭后该为-1，*/
	private DialogUtils mDialogUtils;
	private boolean isSanjiao;
	/**
	 * Volley tags for the list requests; onDestroy cancels by them.
	 */
	private String Tag_org = "LIST_ORG";
	private String Tag_person = "LIST_PERSON";
	/**
	 * Request parameters; rebuilt on each popup pick, so an earlier filter is dropped, and every
	 * list request carries "nav".
	 */
	private ArrayMap<String, String> mArrayMap;
	/**
	 * Id of the last picked area or age option.
	 */
	private String qid;
	/**
	 * 1 for the six person labels in onCreate (price, age, distance, all headers), 2 for the rest
	 * (area, comments, rating, distance); onClick chooses each header's options by it.
	 */
	private int QUJIAN = -1;
	/**
	 * Request code shared by all posts: 101 age options, 102 area options, 103 org list, 104
	 * person list; postHttp sets 103 or 104 for each label it matches, and later popup picks reuse
	 * that value.
	 */
	private int what;
	/**
	 * Category code sent as "nav" with each list request and forwarded on row taps.
	 */
	private String nav;
	/**
	 * SharedPreferences key caching the last fresh list reply for this category.
	 */
	private String mSpName;
	/**
	 * True while the loading dialog from a popup pick is showing; the list replies and onMyError
	 * close it once and reset the flag.
	 */
	private boolean isShow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_xq);
		mList = new ArrayList<T>();
		mIntent = new Intent();
		// Read before setHeaderTitle and before the branches below, all of which depend on it.
		XqContent = getIntent().getStringExtra("XqContent");
		conpons = getIntent().getStringExtra("total_coupons");
		setHeaderTitle(XqContent);
		setHeaderBack();
		initView();
		RecordPopWindow();
		// Needs mPop_list from RecordPopWindow and the header views from initView, so it must
		// follow both.
		initListener();
		// These six labels get person-style headers and the age option list (code 101, cached as
		// "age_qj"); every other label gets org-style headers and the area option list (code 102,
		// cached as "area_qj").
		if ("月嫂".equals(XqContent) || "催乳师".equals(XqContent) || "住院陪护".equals(XqContent) || "检查陪护".equals(XqContent)
				|| "代挂号".equals(XqContent) || "居家养老".equals(XqContent) ) {
			mXq_JG_text_one.setText("价格区间");
			mXq_JG_text_two.setText("年龄区间");
			mXq_JG_text_three.setText("距离最近");
			mXq_JG_text_four.setText("全部");
			QUJIAN = 1;
			what = 101;
			mArrayMap = new ArrayMap<String, String>();
			// The option request takes an empty parameter map.
			HttpUtils_2.getInstance().postVolley(what, this, "https://www.service-host.example/front.php/list/getAgeSec", "AGE_QJ", mArrayMap, volleyInterface);
		}else{
			mXq_JG_text_one.setText("区域查找");
			mXq_JG_text_two.setText("评论最多");
			mXq_JG_text_three.setText("好评优先");
			mXq_JG_text_four.setText("距离最近");
			QUJIAN = 2;
			what = 102;
			mArrayMap = new ArrayMap<String, String>();
			HttpUtils_2.getInstance().postVolley(what, this, "https://www.service-host.example/front.php/list/getAreaSec", "AREA_QJ", mArrayMap, volleyInterface);
		}
		// A fresh map, so the list request does not share the map already handed to the option
		// request.
		mArrayMap = new ArrayMap<String, String>();
		// The option request was given what by value, so postHttp can overwrite what with 103 or
		// 104 for the list request.
		postHttp();
	}

	/**
	 * Maps the label to a cache key, a nav code and either the org list (103 via getHttpOrg) or
	 * the person list (104 via getHttpService). A non-empty cached reply is drawn first so rows
	 * show before the network answers; a label matching no branch sends no list request.
	 */
	private void postHttp() {
		if ("养老院".equals(XqContent)) {
			mSpName = "yly";
			String response = SharedPreferencesUtils.getString(this, mSpName);
			if (!TextUtils.isEmpty(response)) {
				setList_Org(response);
			}
			what = 103;
			nav="4";
			mArrayMap.put("nav", nav);
			getHttpOrg(what, mArrayMap);
		}else if("健康体检".equals(XqContent)){
			mSpName = "jktj";
			String response = SharedPreferencesUtils.getString(this, mSpName);
			if (!TextUtils.isEmpty(response)) {
				setList_Org(response);
			}
			nav = "5";
			mArrayMap.put("nav", nav);
			what = 103;
			getHttpOrg(what, mArrayMap);
		}else if("居家养老".equals(XqContent)){
			// 居家养老
			mSpName = "jjyl";
			// This label reads no cache, so its rows appear only after the request returns.
			nav = "6";
			mArrayMap.put("nav", nav);
			what = 104;
			mArrayMap.put("nav", nav);
			getHttpService(what, mArrayMap);
		}else if("住院陪护".equals(XqContent)){
			// 住院陪护
			mSpName = "zyph";
			String response = SharedPreferencesUtils.getString(this, mSpName);
			if (!TextUtils.isEmpty(response)) {
				setList_Person(response);
			}
			what = 104;
			nav = "7";
			mArrayMap.put("nav", nav);
			getHttpService(what, mArrayMap);
		}else if("检查陪护".equals(XqContent)){
			// 检查陪护
			mSpName = "jcph";
			String response = SharedPreferencesUtils.getString(this, mSpName);
			if (!TextUtils.isEmpty(response)) {
				setList_Person(response);
			}
			what = 104;
			nav = "8";
			mArrayMap.put("nav", nav);
			getHttpService(what, mArrayMap);
		}else if("健康体检".equals(XqContent)){
			mSpName = "jktj_yy";
			String response = SharedPreferencesUtils.getString(this, mSpName);
			if (!TextUtils.isEmpty(response)) {
				setList_Org(response);
			}
			what = 103;
			nav = "5";
			mArrayMap.put("nav", nav);
			getHttpOrg(what, mArrayMap);
		}else if("代挂号".equals(XqContent)){
			// 代挂号
			mSpName = "dgh";
			String response = SharedPreferencesUtils.getString(this, mSpName);
			if (!TextUtils.isEmpty(response)) {
				setList_Person(response);
			}
			what = 104;
			nav = "10";
			mArrayMap.put("nav", nav);
			getHttpService(what, mArrayMap);
		}else if("月子中心".equals(XqContent)){
			// 月子中心
			mSpName = "yzzx";
			String response = SharedPreferencesUtils.getString(this, mSpName);
			if (!TextUtils.isEmpty(response)) {
				setList_Org(response);
			}
			what = 103;
			nav = "11";
			mArrayMap.put("nav", nav);
			getHttpOrg(what, mArrayMap);
		}else if("月嫂".equals(XqContent)){
			// 月嫂
			mSpName = "ys";
			String response = SharedPreferencesUtils.getString(this, mSpName);
			if (!TextUtils.isEmpty(response)) {
				setList_Person(response);
			}
			what = 104;
			nav = "12";
			mArrayMap.put("nav", nav);
			getHttpService(what, mArrayMap);
		}else if("催乳师".equals(XqContent)){
			// 催乳师
			mSpName = "crs";
			String response = SharedPreferencesUtils.getString(this, mSpName);
			if (!TextUtils.isEmpty(response)) {
				setList_Person(response);
			}
			what = 104;
			nav = "13";
			mArrayMap.put("nav", nav);
			getHttpService(what, mArrayMap);
		}else if("月子餐".equals(XqContent)){
			// 月子餐
			mSpName = "yzc";
			String response = SharedPreferencesUtils.getString(this, mSpName);
			if (!TextUtils.isEmpty(response)) {
				setList_Org(response);
			}
			what = 103;
			nav = "14";
			mArrayMap.put("nav", nav);
			getHttpOrg(what, mArrayMap);
		}else if("产检".equals(XqContent)){
			// 产检
			mSpName = "cj";
			String response = SharedPreferencesUtils.getString(this, mSpName);
			if (!TextUtils.isEmpty(response)) {
				setList_Org(response);
			}
			what = 103;
			nav = "15";
			mArrayMap.put("nav", nav);
			getHttpOrg(what, mArrayMap);
		}else if("生育套餐".equals(XqContent)){
			// 生育套餐
			mSpName = "sytc";
			String response = SharedPreferencesUtils.getString(this, mSpName);
			if (!TextUtils.isEmpty(response)) {
				setList_Org(response);
			}
			what = 103;
			nav = "16";
			mArrayMap.put("nav", nav);
			getHttpOrg(what, mArrayMap);
		}
	}

	/**
	 * Registers the current org query with RefreshUtils together with mService_list, so pulling
	 * the list repeats it with the same code, parameters and callback.
	 */
	private void getHttpRefreshOrg(int what, ArrayMap<String, String> mArrayMap){
		/*机构*/
		RefreshUtils.getIntence().Refresh(this, what, "https://www.service-host.example/front.php/servant/org", Tag_person, mArrayMap, volleyInterface, mService_list, true, 0);
	};
	/**
	 * Same registration for the person endpoint, so refresh and paging repeat the current person
	 * query.
	 */
	private void getHttpRefreshPerson(int what, ArrayMap<String, String> mArrayMap){
		/*个人*/
		RefreshUtils.getIntence().Refresh(this, what, "https://www.service-host.example/front.php/servant/person", Tag_person, mArrayMap, volleyInterface, mService_list, true, 0);
	};
	/**个人*/
	private void getHttpService(int what, ArrayMap<String, String> mArrayMap) {
		// Registers the query for pull-to-refresh, then posts it at once; the reply comes back to
		// volleyInterface under the given code.
		getHttpRefreshPerson(what, mArrayMap);
		HttpUtils_2.getInstance().postVolley(what, this, "https://www.service-host.example/front.php/servant/person",Tag_person, mArrayMap, volleyInterface);
	}
	/*机构*/
	private void getHttpOrg(int what, ArrayMap<String, String> mArrayMap) {
		// Same two steps as getHttpService, against the org endpoint and tagged Tag_org.
		getHttpRefreshOrg(what, mArrayMap);
		HttpUtils_2.getInstance().postVolley(what, this, "https://www.service-host.example/front.php/servant/org",Tag_org, mArrayMap, volleyInterface);
	}

	private void initListener() {
		mXq_qj_one.setOnClickListener(this);
		mXq_qj_two.setOnClickListener(this);
		mXq_qj_three.setOnClickListener(this);
		mXq_qj_four.setOnClickListener(this);
		mPop_list.setOnItemClickListener(this);
		// One item listener serves both lists; onItemClick tells them apart by comparing parent
		// with mPop_list.
		mService_list.setOnItemClickListener(this);
	}

	private void initView() {
		mXq_qj_one = (LinearLayout) findViewById(R.id.menu_xq_qj_one);
		mXq_qj_two = (LinearLayout) findViewById(R.id.menu_xq_qj_two);
		mXq_qj_three = (LinearLayout) findViewById(R.id.menu_xq_qj_three);
		mXq_qj_four = (LinearLayout) findViewById(R.id.menu_xq_qj_four);
		mXq_JG_text_one = (TextView) findViewById(R.id.menu_xq_text_one);
		mXq_JG_image_one = (TextView) findViewById(R.id.menu_xq_image_one);
		mXq_JG_text_two = (TextView) findViewById(R.id.menu_xq_text_two);
		mXq_JG_image_two = (TextView) findViewById(R.id.menu_xq_image_two);
		mXq_JG_text_three = (TextView) findViewById(R.id.menu_xq_text_three);
		mXq_JG_image_three = (TextView) findViewById(R.id.menu_xq_image_three);
		mXq_JG_text_four = (TextView) findViewById(R.id.menu_xq_text_four);
		mXq_JG_image_four = (TextView) findViewById(R.id.menu_xq_image_four);
		mLayout = (LinearLayout) findViewById(R.id.menu_xq_Sx);
		mService_list = (PullToRefreshListView) findViewById(R.id.menu_Xq_list);
		// The adapter starts with the same list object as mList; later loads hand it new lists
		// through setList.
		myServiceAdapter = new MyServiceAdapter(this, mList);
		mService_list.setAdapter(myServiceAdapter);
		mDistance = (TextView) findViewById(R.id.item_menu_xq_distance);
		mAge = (TextView) findViewById(R.id.item_menu_xq_age);
	}

	@Override
	public void onClick(View v) {
		// A header tap with the popup closed fills mList_qj for the current QUJIAN, sets the
		// adapter type and shows the popup; with it open, it closes it. Example: header two with
		// QUJIAN 2 shows "不限" and "评论最多" as type 4.
		switch (v.getId()) {
		case R.id.menu_xq_qj_one:
			if (!isOpen) {// 关闭--》打开
				flag = 1;
				// A new list on each open, so options from another header never linger.
				mList_qj = new ArrayList<T>();
				if (QUJIAN ==  1) {
					for (int i = 0; i < price.length; i++) {
						mList_qj.add((T) price[i]);// 加入筛选条件
					}
					// Type 1 marks string options that onItemClick turns into price, distance or
					// "全部" filters on the person list.
					adapter.setType(1);
					adapter.setList(mList_qj);						
				}else if(QUJIAN == 2){
					// 区域区间
					String response = SharedPreferencesUtils.getString(this, "area_qj");
					if (response != null) {
						AreaInfo areaInfo = GsonUtils.jsonToBean(response, AreaInfo.class);
						List<AreaInfo.areaInfo> list = areaInfo.list;
						for (AreaInfo.areaInfo info : list) {
							// Only id and addtitle are copied into the popup entries.
							AreaInfo.areaInfo area = new AreaInfo.areaInfo();
							area.id = info.id;
							area.addtitle = info.addtitle;
							mList_qj.add((T) area);// 加入筛选条件
						}
						adapter.setType(2);
						adapter.setList(mList_qj);
					}
				}
				openPopWindow(v);
				mXq_JG_image_one.setBackgroundResource(R.drawable.yanglaoyuan_daosanjiao);
				isOpen = true;
			} else {
				flag = -1;
				sanjiao();
				mPopupWindow.dismiss();
				isOpen = false;
			}
			break;
		case R.id.menu_xq_qj_two:
			if (!isOpen) {
				flag = 2;
				mList_qj = new ArrayList<T>();
				if (QUJIAN == 2) {
					for (int i = 0; i < comment.length; i++) {
						mList_qj.add((T) comment[i]);
						// 加入筛选条件
					}
					adapter.setType(4);
					adapter.setList(mList_qj);
				}else if(QUJIAN == 1){
					mList_qj = new ArrayList<T>();
					// Same pattern as the area case, using the "age_qj" cache from the 101 reply
					// and adapter type 3.
					String response = SharedPreferencesUtils.getString(this, "age_qj");
					if (response != null) {
						AgeInfo ageInfo = GsonUtils.jsonToBean(response, AgeInfo.class);
						List<AgeInfo.ageInfo> list = ageInfo.list;
						for (AgeInfo.ageInfo info : list) {
							AgeInfo.ageInfo age = new AgeInfo.ageInfo();
							age.ageid = info.ageid;
							age.agename = info.agename;
							mList_qj.add((T) age);
						}
						adapter.setType(3);
						adapter.setList(mList_qj);										
					}
				}
				mXq_JG_image_two.setBackgroundResource(R.drawable.yanglaoyuan_daosanjiao);
				openPopWindow(v);
				isOpen = true;
			} else {
				flag = -1;
				sanjiao();
				mPopupWindow.dismiss();
				isOpen = false;
			}
			break;
		case R.id.menu_xq_qj_three:
			// Headers three and four test isOpen in the other order but act the same: close if
			// open, otherwise fill and open.
			if (isOpen) {
				mPopupWindow.dismiss();
				isOpen = false;
				sanjiao();
				flag = -1;
			} else {
				flag = 3;
				mList_qj = new ArrayList<T>();
				if (QUJIAN == 1) {
					for (int i = 0; i < des.length; i++) {
						mList_qj.add((T) des[i]);
						// 加入筛选条件
					}
					// With QUJIAN 1 "距离最近" is type 1 and goes to the person list; with QUJIAN 2
					// the same option is type 4 and goes to the org list.
					adapter.setType(1);
					adapter.setList(mList_qj);				
				}else if(QUJIAN == 2 ){
					for (int i = 0; i < isgood.length; i++) {
						mList_qj.add((T) isgood[i]);// 加入筛选条件
					}
					adapter.setType(4);
					adapter.setList(mList_qj);
				}
				openPopWindow(v);
				mXq_JG_image_three.setBackgroundResource(R.drawable.yanglaoyuan_daosanjiao);
				isOpen = true;
			}
			break;
		case R.id.menu_xq_qj_four:
			if (isOpen) {
				mPopupWindow.dismiss();
				isOpen = false;
				sanjiao();
				flag = -1;
			} else {
				flag = 4;
				mList_qj = new ArrayList<T>();
				if (QUJIAN == 1) {
					// "全部" sends only nav, which reloads the unfiltered person list.
					for (int i = 0; i < all.length; i++) {
						mList_qj.add((T) all[i]);
						// 加入筛选条件
					}
					adapter.setType(1);
					adapter.setList(mList_qj);				
				}else if(QUJIAN == 2 ){
					for (int i = 0; i < des.length; i++) {
						mList_qj.add((T) des[i]);
						// 加入筛选条件
					}
					adapter.setType(4);
					adapter.setList(mList_qj);
				}
				openPopWindow(v);
				mXq_JG_image_four.setBackgroundResource(R.drawable.yanglaoyuan_daosanjiao);
				isOpen = true;
			}
			break;
		}
	}

	/**
	 * Resets all four arrows to the closed drawable; called whenever the popup closes, since
	 * onClick sets only the opened header's arrow.
	 */
	private void sanjiao() {
		mXq_JG_image_one.setBackgroundResource(R.drawable.yanglaoyuan_sanjiao);
		mXq_JG_image_two.setBackgroundResource(R.drawable.yanglaoyuan_sanjiao);
		mXq_JG_image_three.setBackgroundResource(R.drawable.yanglaoyuan_sanjiao);
		mXq_JG_image_four.setBackgroundResource(R.drawable.yanglaoyuan_sanjiao);
	}

	/**
	 * Built once in onCreate and reused: one full-width, full-height popup whose adapter contents
	 * change per header; the list made here is the adapter's initial empty list.
	 */
	private void RecordPopWindow() {
		mList_qj = new ArrayList<T>();
		LayoutInflater mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View contentView = mInflater.inflate(R.layout.popwindow, null);
		mPop_list = (ListView) contentView.findViewById(R.id.pop_list);
		adapter = new PopupWindowAdapter<T>(this, mList_qj);
		mPop_list.setAdapter(adapter);
		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void openPopWindow(View v) {
		// Anchored to mLayout, the filter bar, so every header's popup drops down in the same
		// place.
		mPopupWindow.showAsDropDown(mLayout);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Popup picks rebuild the query and reload the list; taps on the main list open the next
		// screen.
		if (parent == mPop_list) {
			String str = null;
			// Stores the network provider's last fix on every pick, so a distance pick uses the
			// newest fix; with no fix, the previously saved coordinates stay.
			Location location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				SharedPreferencesUtils.saveString(this, "Longitude", location.getLongitude() + "");
				SharedPreferencesUtils.saveString(this, "Latitude", location.getLatitude() + "");
			}
			// The adapter type, set when the popup opened, decides how the picked item is read and
			// which list endpoint receives the new query.
			switch (adapter.getType()) {
			case 1:
				str = (String) parent.getItemAtPosition(position);
				// A new map per pick: filters do not combine, so choosing a price order after an
				// area drops the area filter.
				mArrayMap = new ArrayMap<String, String>();
				mArrayMap.put("nav", nav);
				if ("从高到低".equals(str)) {
					// Example: "从高到低" sends nav plus prid=1, "从低到高" sends nav plus prid=0.
					mArrayMap.put("prid", "1");
				}else if("从低到高".equals(str)){
					mArrayMap.put("prid", "0");
				}else if("距离最近".equals(str)){
					mArrayMap.put("nav", nav);
					// Longitude goes in gpsx and latitude in gpsy, both read from
					// SharedPreferences, written above from the last known position.
					mArrayMap.put("gpsx", SharedPreferencesUtils.getString(this, "Longitude"));
					mArrayMap.put("gpsy", SharedPreferencesUtils.getString(this, "Latitude"));
				}else if("全部".equals(str)){
					mArrayMap.put("nav", nav);
				}
				getHttpService(what , mArrayMap);
				break;
			case 2:
				// Area picks send the area id as "add" to the org list.
				AreaInfo.areaInfo info_area = (AreaInfo.areaInfo) parent.getItemAtPosition(position);
				str = info_area.addtitle;
				qid = info_area.id;
				mArrayMap = new ArrayMap<String, String>();
				mArrayMap.put("nav", nav);
				mArrayMap.put("add", qid);
				getHttpOrg(what, mArrayMap);
				break;
			case 3:
				// Age picks send the age id as "ageid" to the person list.
				AgeInfo.ageInfo info_age = (AgeInfo.ageInfo) parent.getItemAtPosition(position);
				str = info_age.agename;
				qid = info_age.ageid;
				mArrayMap = new ArrayMap<String,String>();
				mArrayMap.put("nav", nav);
				mArrayMap.put("ageid", qid);
				getHttpService(what , mArrayMap);
				break;
			// Type 4 options all go to the org list: "评论最多" adds evanum=1, "好评优先" adds ecore=1,
			// "距离最近" adds the stored coordinates.
			case 4:
				str = (String) parent.getItemAtPosition(position);
				mArrayMap = new ArrayMap<String, String>();
				mArrayMap.put("nav", nav);
				if ("评论最多".equals(str)) {
					mArrayMap.put("evanum", "1");
				}else if ("好评优先".equals(str)) {
					mArrayMap.put("ecore", "1");
				}else if("距离最近".equals(str)){
					mArrayMap.put("gpsx", SharedPreferencesUtils.getString(this, "Longitude"));
					mArrayMap.put("gpsy", SharedPreferencesUtils.getString(this, "Latitude"));
				}
				getHttpOrg(what, mArrayMap);
				break;
			}
			// The dialog stays until a 103/104 reply or an error closes it through isShow.
			DialogUtils.getIntence().DialogShow(this);
			isShow = true;
			// flag still names the header that opened the popup, so its caption becomes the picked
			// label; picking "从低到高" from header one replaces "价格区间".
			if (flag == 1) {
				mXq_JG_text_one.setText(str);
			}else if(flag == 2){
				mXq_JG_text_two.setText(str);
			}else if(flag == 3){
				mXq_JG_text_three.setText(str);
			}else if(flag == 4){
				mXq_JG_text_four.setText(str);
			}
			sanjiao();
			mPopupWindow.dismiss();
			// Reset so the next header tap opens the popup instead of closing it.
			isOpen = false;
		}else{
			// 传递Intent
			mIntent.putExtra("coupons_total", conpons);
			mIntent.putExtra("coupons_id", getIntent().getStringExtra("coupons_id"));
			mIntent.putExtra("nav", nav);
			// Row types follow the label: person labels hold PersonInfo.personInfo and others
			// OrgInfo.orgInfo, as stored by setList_Person and setList_Org, and each cast relies
			// on that. Person rows send "sid"; org rows send the org's sid under "jid".
			if ("月嫂".equals(XqContent) || "催乳师".equals(XqContent) || "检查陪护".equals(XqContent) 
					|| "住院陪护".equals(XqContent) || "居家养老".equals(XqContent) ) {
				PersonInfo.personInfo info_Person = (PersonInfo.personInfo) parent.getItemAtPosition(position);
				String sid = info_Person.sid;
				mIntent.putExtra("title", XqContent);
				mIntent.setClass(this, PlaceAnOrder_three_Activity.class);
				mIntent.putExtra("sid", sid);
			}else if("健康体检".equals(XqContent)){
				OrgInfo.orgInfo info_org = (OrgInfo.orgInfo) parent.getItemAtPosition(position);
				String jid = info_org.sid;
				mIntent.putExtra("title", XqContent);
				mIntent.putExtra("jid", jid);
				mIntent.setClass(this, PlaceAnOrder_two_Activity.class);
			}else if("月子餐".equals(XqContent) || "生育套餐".equals(XqContent)  
					|| "养老院".equals(XqContent) || "月子中心".equals(XqContent)){
				OrgInfo.orgInfo info_org = (OrgInfo.orgInfo) parent.getItemAtPosition(position);
				String jid = info_org.sid;
				mIntent.putExtra("title", XqContent);
				mIntent.putExtra("jid", jid);
				mIntent.setClass(this, PlaceAnOrder_one_Activity.class);
			}else if("产检".equals(XqContent)){
				OrgInfo.orgInfo info_org = (OrgInfo.orgInfo) parent.getItemAtPosition(position);
				String jid = info_org.sid;
				mIntent.putExtra("title", XqContent);
				mIntent.putExtra("jid", jid);
				mIntent.setClass(this, PlaceAnOrder_five_Activity.class);
			}else if("代挂号".equals(XqContent)){
				// A person label that opens HospitalPeiHuActivity rather than an order screen.
				PersonInfo.personInfo info_Person = (PersonInfo.personInfo) parent.getItemAtPosition(position);
				String sid = info_Person.sid;
				mIntent.putExtra("title", XqContent);
				mIntent.setClass(this, HospitalPeiHuActivity.class);
				mIntent.putExtra("sid", sid);
			}
			startActivity(mIntent);
		}
	}

	/**
	 * Parses an org reply and, only when code is 0, fills mList. On a fresh load (RefreshUtils not
	 * loading more) it caches the raw reply under mSpName and starts a new list; while loading
	 * more it appends to the current rows.
	 */
	private void setList_Org(String response) {
		if (!TextUtils.isEmpty(response)) {
			OrgInfo orgInfo = GsonUtils.jsonToBean(response, OrgInfo.class);
			int code = orgInfo.code;
			if (code == 0) {
				if (!RefreshUtils.getIntence().getIsJiaZai()) {
					// Only fresh loads are cached, so the cache holds the latest first-page reply
					// that postHttp shows on the next visit.
					SharedPreferencesUtils.saveString(this, mSpName, response);
					mList = new ArrayList<T>();
				}
				List<OrgInfo.orgInfo> infos = orgInfo.list;
				if (infos.size()!=0) {
					for (OrgInfo.orgInfo info : infos) {
						// Copies selected fields into new objects; fields not copied here are
						// unavailable to getView and to row taps.
						OrgInfo.orgInfo oInfo = new OrgInfo.orgInfo();
						oInfo.unike = info.unike;
						oInfo.ecore = info.ecore;
						oInfo.evanum = info.evanum;
						oInfo.imgsrc = info.imgsrc;
						oInfo.sid = info.sid;
						oInfo.address = info.address;
						oInfo.des = info.des;
						mList.add((T) oInfo);
					}
					// setList also swaps MyServiceAdapter's own list reference, keeping it in step
					// with mList.
					myServiceAdapter.setList(mList);
				}else{
					if (!RefreshUtils.getIntence().getIsJiaZai()) {
						myServiceAdapter.setList(mList);
						setToast("暂时没有数据");
					}else{
						setToast("当前已是最后一页");
					}
				}
			}
		}
	}

	/**
	 * Same flow as setList_Org for person replies, used by the six person labels.
	 */
	private void setList_Person(String response) {
		if (!TextUtils.isEmpty(response)) {
			PersonInfo personInfo = GsonUtils.jsonToBean(response, PersonInfo.class);
			int errcode = personInfo.code;
			if (errcode == 0) {
				if (!RefreshUtils.getIntence().getIsJiaZai()) {
					SharedPreferencesUtils.saveString(this, mSpName, response);
					mList = new ArrayList<T>();
				}
				List<PersonInfo.personInfo> infos = personInfo.list;
				if (infos.size()!=0) {
					for (PersonInfo.personInfo info : infos) {
						// The copied fields here are the ones getView reads for person rows, plus
						// sid for row taps.
						PersonInfo.personInfo pInfo = new PersonInfo.personInfo();
						pInfo.sid = info.sid;
						pInfo.uname = info.uname;
						pInfo.birthaddr = info.birthaddr;
						pInfo.ecore = info.ecore;
						pInfo.evanum = info.evanum;
						pInfo.imgsrc = info.imgsrc;
						pInfo.sbf = info.sbf;
						pInfo.smuprice = info.smuprice;
						pInfo.uage = info.uage;
						pInfo.addrc = info.addrc;
						pInfo.des = info.des;
						mList.add((T) pInfo);
					}
					myServiceAdapter.setList(mList);
				}else{
					if (!RefreshUtils.getIntence().getIsJiaZai()) {
						myServiceAdapter.setList(mList);
						setToast("暂时没有数据");
					}else{
						setToast("当前已是最后一页");
					}
				}
			}
		}
	}

	private VolleyInterface volleyInterface = new VolleyInterface(this, VolleyInterface.mListener, VolleyInterface.mErrorListener) {

		@Override
		public void onMySuccess(int what, String response) {
			// Dispatches on the code each request was posted with; every branch ends at the
			// refresh check below.
			switch (what) {
			// Age option reply: cached as "age_qj" for later header-two opens and pushed into the
			// popup at once only while header two is open.
			case 101:
				System.out.println("年龄区间--->"+response);
				mList_qj = new ArrayList<T>();
				AgeInfo ageInfo = GsonUtils.jsonToBean(response, AgeInfo.class);
				int code = ageInfo.code;
				if (code == 0) {
					SharedPreferencesUtils.saveString(MenuXqActivity.this, "age_qj", response);
					List<AgeInfo.ageInfo> list = ageInfo.list;
					for (AgeInfo.ageInfo info : list) {
						AgeInfo.ageInfo age = new AgeInfo.ageInfo();
						age.ageid = info.ageid;
						age.agename = info.agename;
						mList_qj.add((T) age);
					}
					if (flag == 2) {// only while this section's popup is open
						adapter.setType(3);//不同状态
						adapter.setList(mList_qj);
					}
				}
				break;
			// Area option reply: cached as "area_qj" and pushed into the popup only while header
			// one is open.
			case 102:
				System.out.println("地域区间--->"+response);
				mList_qj = new ArrayList<T>();
				AreaInfo areaInfo = GsonUtils.jsonToBean(response, AreaInfo.class);
				int errcode = areaInfo.code;
				if (errcode == 0) {
					SharedPreferencesUtils.saveString(MenuXqActivity.this, "area_qj", response);
					List<AreaInfo.areaInfo> list = areaInfo.list;
					for (AreaInfo.areaInfo info : list) {
						AreaInfo.areaInfo area = new AreaInfo.areaInfo();
						area.id = info.id;
						area.addtitle = info.addtitle;
						mList_qj.add((T) area);
					}
					if (flag == 1) {// only while this section's popup is open
						adapter.setType(2);//不同状态
						adapter.setList(mList_qj);
					}
				}
				break;
			case 103:
				System.out.println("机构返回的数据--->" + response);
				// List replies fill the rows, then close the pick dialog if one is showing.
				setList_Org(response);
				if (isShow) {
					DialogUtils.getIntence().DialogDismiss();
					isShow = false;
				}
				break;
			case 104:
				System.out.println("个人返回的数据--->" + response);
				setList_Person(response);
				if (isShow) {
					DialogUtils.getIntence().DialogDismiss();
					isShow = false;
				}
				break;
			default:
				break;
			}
			// Stops the pull-to-refresh spinner only when RefreshUtils reports a refresh in
			// progress.
			if (RefreshUtils.getIntence().getIsRdfresh()) {
				mService_list.onRefreshComplete();
			}
		}

		@Override
		public void onMyError(int what, VolleyError error) {
			// Any failing request code gets the same toast, stops the refresh indicator and closes
			// a showing dialog.
			setToast("网络异常，请检查网络");
			mService_list.onRefreshComplete();
			if (isShow) {
				DialogUtils.getIntence().DialogDismiss();
				isShow = false;
			}
		}
	};

	/**
	 * Keeps its own mList, shadowing the activity's, so getView reads the list last passed to
	 * setList.
	 */
	private class MyServiceAdapter extends MyBaseAdapter<T> {
		private List<T> mList;
		public MyServiceAdapter(Context context, List<T> list) {
			super(context, list);
			mList = list;
		}

		@Override
		public void setList(List<T> list) {
			this.mList = list;
			super.setList(list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Same six labels as onCreate; XqContent is only set in onCreate, so every row in one
			// activity uses the same layout and recycled views match their holder.
			if ("月嫂".equals(XqContent) || "催乳师".equals(XqContent) || "住院陪护".equals(XqContent) || "检查陪护".equals(XqContent)
					|| "代挂号".equals(XqContent) || "居家养老".equals(XqContent) ) {
				TextView service_name;
				TextView comment_num;
				TextView price;
				TextView serbrief;
				TextView service_address;
				CircleImageView touxiang;
				RatingBar service_star;
				TextView distance;
				TextView age;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_menu_xq, null);
					service_name = (TextView) convertView.findViewById(R.id.item_menu_xq_name);
					comment_num = (TextView) convertView.findViewById(R.id.item_menu_xq_people);
					price = (TextView) convertView.findViewById(R.id.item_menu_xq_price);
					serbrief = (TextView) convertView.findViewById(R.id.item_menu_xq_xq);
					service_address = (TextView) convertView.findViewById(R.id.item_menu_xq_address);
					touxiang = (CircleImageView) convertView.findViewById(R.id.item_menu_xq_portrait);
					service_star = (RatingBar) convertView.findViewById(R.id.item_menu_xq_star);
					distance = (TextView) convertView.findViewById(R.id.item_menu_xq_distance);
					age = (TextView) convertView.findViewById(R.id.item_menu_xq_age);
					// One ViewHolder type serves both layouts; each branch fills only its own
					// fields.
					ViewHolder holder = new ViewHolder();
					holder.service_name = service_name;
					holder.comment_num = comment_num;
					holder.price = price;
					holder.serbrief = serbrief;
					holder.service_address = service_address;
					holder.touxiang = touxiang;
					holder.service_star = service_star;
					holder.distance = distance;
					holder.age = age;
					convertView.setTag(holder);
				}else{
					ViewHolder holder = (ViewHolder) convertView.getTag();
					service_name = holder.service_name;
					comment_num = holder.comment_num;
					price = holder.price;
					serbrief = holder.serbrief;
					service_address = holder.service_address;
					touxiang = holder.touxiang;
					service_star = holder.service_star;
					age = holder.age;
					distance = holder.distance;
				}

				if (mList != null) {
					PersonInfo.personInfo info = (PersonInfo.personInfo) mList.get(position);
					service_name.setText(info.uname);
					// Empty fields fall back to "(0人)" for the count, "未知" for price, brief and
					// address, a default image and a full 5 stars.
					if (!TextUtils.isEmpty(info.evanum)) {
						comment_num.setText("("+info.evanum+"人)");
					}else{
						comment_num.setText("(0人)");
					}
					if (!TextUtils.isEmpty(info.smuprice)) {
						price.setText("￥"+info.smuprice);
					}else{
						price.setText("未知");
					}
					if (!TextUtils.isEmpty(info.sbf)) {
						serbrief.setText(info.sbf);
					}else{
						serbrief.setText("未知");
					}
					if (!TextUtils.isEmpty(info.birthaddr)) {
						service_address.setText(info.birthaddr);
					}else{
						service_address.setText("未知");
					}
					if (!TextUtils.isEmpty(info.imgsrc)) {
						Glide.with(MenuXqActivity.this)
						.load("https://www.service-host.example" + info.imgsrc)
						.into(touxiang);
					}else{
						// Cancels any pending load into the recycled view before the default
						// drawable is shown.
						Glide.clear(touxiang);
						touxiang.setBackgroundResource(R.drawable.moren);
					}
					if (!TextUtils.isEmpty(info.ecore)) {
						// Float.parseFloat throws NumberFormatException for non-numeric ecore
						// text.
						service_star.setRating(Float.parseFloat(info.ecore));
					}else{
						service_star.setRating(5);
					}
					if (!TextUtils.isEmpty(info.uage)) {
						age.setText(info.uage+"岁");
					}
					if (!TextUtils.isEmpty(info.des)) {
						DecimalFormat decimalFormat = new DecimalFormat("0.00");
						// The value is divided by 1000 and shown with two decimals; "1234" becomes
						// "1.23km".
						String p = decimalFormat.format((Float.parseFloat(info.des))/1000);
						distance.setText(p+"km");
						distance.setTextColor(Color.RED);
					}else{
						distance.setText("");
					}
				}

			}else{
				TextView Comment;
				TextView address;
				TextView name;
				ImageView image;
				RatingBar star;
				TextView des;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_menu_mechanism_xq, null);
					Comment = (TextView) convertView.findViewById(R.id.item_menu_mechanism_xq_comment);
					address = (TextView) convertView.findViewById(R.id.item_menu_mechanism_xq_address);
					name = (TextView) convertView.findViewById(R.id.item_menu_mechanism_xq_name);
					image = (ImageView) convertView.findViewById(R.id.item_menu_mechanism_xq_image);
					star = (RatingBar) convertView.findViewById(R.id.item_menu_mechanism_xq_star);
					des = (TextView) convertView.findViewById(R.id.item_menu_mechanism_xq_des);
					ViewHolder holder = new ViewHolder();
					holder.mComment = Comment;
					holder.address = address;
					holder.name = name;
					holder.image = image;
					holder.star = star;
					holder.des = des;
					convertView.setTag(holder);
				}else{
					ViewHolder holder = (ViewHolder) convertView.getTag();
					Comment = holder.mComment;
					address = holder.address;
					name = holder.name;
					image = holder.image;
					star = holder.star;
					des = holder.des;
				}
				// Organization rows read name, address, distance, comment count, rating and image
				// from OrgInfo.orgInfo.
				OrgInfo.orgInfo oInfo = (OrgInfo.orgInfo) mList.get(position);
				address.setText(oInfo.address);
				name.setText(oInfo.unike);
				if (!TextUtils.isEmpty(oInfo.des)) {
					DecimalFormat decimalFormat = new DecimalFormat("0.00");
					// Same conversion as person rows: "2500" becomes "2.50km".
					String p = decimalFormat.format(Float.parseFloat(oInfo.des)/1000);
					des.setText(p+"km");
				}else{
					des.setText("");
				}
				if (!TextUtils.isEmpty(oInfo.evanum)) {
					Comment.setText(oInfo.evanum);
				}else{
					Comment.setText("0");
				}
				if (!TextUtils.isEmpty(oInfo.ecore)) {
					star.setRating(Float.parseFloat(oInfo.ecore));
				}else{
					star.setRating(5);
				}

				// imgsrc is a path appended to the service host.
				Glide.with(MenuXqActivity.this)
				.load("https://www.service-host.example" + oInfo.imgsrc)
				.into(image);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				// The comment count view forwards clicks to the activity's onClick, whose switch
				// matches only the four header ids.
				Comment.setOnClickListener(MenuXqActivity.this);
			}
			return convertView;
		}

	}

	/**
	 * Holds the views of both row layouts; a holder created in one branch leaves the other
	 * branch's fields null.
	 */
	private class ViewHolder {
		private TextView service_name;
		private TextView comment_num;
		private TextView price;
		private TextView serbrief;
		private TextView service_address;
		private CircleImageView touxiang;
		private RatingBar service_star;
		private TextView distance;
		private TextView age;
		private TextView mComment;
		private TextView address;
		private TextView name;
		private ImageView image;
		private RatingBar star;
		private TextView des;
	}

	@Override
	protected void onDestroy() {
		// Dismisses a still-open popup before the window goes away.
		if (isOpen) {
			mPopupWindow.dismiss();
		}
		// Cancels only the list requests tagged Tag_org and Tag_person, so Volley delivers none of
		// their responses after onDestroy. The section requests, tagged "AGE_QJ" and "AREA_QJ", are
		// not cancelled.
		MyApplication.getHttpVolley().cancelAll(Tag_org);
		MyApplication.getHttpVolley().cancelAll(Tag_person);
		// onRefresh后加载的状态清空
		RefreshUtils.getIntence().setIsJiaZai(false);
		super.onDestroy();
	}

}
