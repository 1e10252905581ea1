/*
 * Runs the main screen: a drawer menu with a user header (avatar and nickname) and four entries,
 * next to a content area whose fragment is swapped in and out. Menu entries push a fragment onto
 * the back stack and set mBackBL, so the back icon and the back key pop it and reopen the drawer.
 * Intent extras can open a fragment directly and set isCoupons, so back finishes the activity.
 * Sliding of the drawer follows the login state. The avatar is changed through a popup, then the
 * camera or gallery, then ClipActivity, then a decoded bitmap.
 */
package com.daltedor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseInfo;
import com.daltedor.fragment.CouponsFragment;
import com.daltedor.fragment.MenuFragment;
import com.daltedor.fragment.MyAttentionFragment;
import com.daltedor.fragment.MyOrderFragment;
import com.daltedor.fragment.SettingFragment;
import com.daltedor.info.CityInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.residemenu.DragLayout;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.MyBaseAdapter;
import com.daltedor.utils.SharedPreferencesUtils;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends FragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Request codes for the avatar flow; onActivityResult also handles 100 and 110, so these small
	 * values must not clash with them.
	 */
	public static final int PHOTOZOOM = 0;
	public static final int PHOTOTAKE = 1;
	public static final int IMAGE_COMPLETE = 2;
	public static final int CROPREQCODE = 3;


	private TextView textTitle;

	private ImageView mBack;

	/**
	 * view_right is the header view currently in use on the right; lastShownRight is kept so the
	 * next setHeadRight call can hide it before showing another.
	 */
	private View view_right, lastShownRight;

	private DragLayout mDragLayout;

	private ListView menuListView;

	private View mHeader;

	private CircleImageView menu_user_ico;

	private FragmentManager fragmentManager;

	private Intent mIntent;

	/**
	 * True while a fragment opened from the menu sits on the back stack; it switches the back icon
	 * and the back handling between popping and opening the drawer.
	 */
	private boolean mBackBL;

	private TextView mNickName;

	private boolean isLogin;

	/**
	 * Public so other classes can set or read it; no method here uses it.
	 */
	public boolean isUpdate;

	/**
	 * One map is reused for every request body, so keys put for the nickname edit stay in it
	 * afterwards.
	 */
	private ArrayMap<String, String> mArrayMap;

	private boolean isSlide;

	private String mCity;

	/**
	 * Set when the screen was opened straight into a coupons, attention or order fragment; back
	 * then finishes instead of opening the drawer or asking to exit.
	 */
	private boolean isCoupons;

	/**
	 * Request tag for the nickname edit; onStop cancels only requests carrying this tag, not the
	 * city request tagged "INDEX_ORI".
	 */
	private String tag = "MODIFY_NICKNAME";

	private String uid;

	private AlertDialog.Builder dialog;

	private EditText nickname;

	/**
	 * Request code passed to postVolley and handed back as the case in onMySuccess: 100 for the
	 * nickname edit, 101 for the city list.
	 */
	private int what;

	/**
	 * Armed by the first back press in exit(); a second press while it is true finishes the
	 * activity.
	 */
	private boolean isExit;

	private PopupWindow popWindow;

	private LayoutInflater layoutInflater;

	private TextView photograph, albums;

	private LinearLayout cancel;

	private String photoSaveName;

	private String photoSavePath;

	/**
	 * The delayed message from exit() disarms the double-back window after two seconds.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};


	/**
	 * Replies are routed by the code given to postVolley; only a reply with code 0 is acted on.
	 */
	private VolleyInterface volleyInterface = new VolleyInterface(this,
			VolleyInterface.mListener, VolleyInterface.mErrorListener) {
		@Override
		public void onMySuccess(int what, String result) {
			switch (what) {
			case 100:
				BaseInfo reply = GsonUtils.jsonToBean(result, BaseInfo.class);
				if (reply.code == 0) {
					Toast.makeText(MenuActivity.this, "修改成功", Toast.LENGTH_SHORT)
							.show();
					// The name shown is the text still in the dialog field, not a value taken from
					// the response; saved as "name" so onResume shows it again.
					mNickName
							.setText(nickname.getText().toString().trim());
					SharedPreferencesUtils.saveString(MenuActivity.this, "name", mNickName.getText().toString());
				}
				break;
			case 101:
				CityInfo cityReply = GsonUtils.jsonToBean(result, CityInfo.class);
				if(cityReply.code==0){
					List<CityInfo.cityInfo> cities = cityReply.list;
					cities.size();
				}
				break;

			}
		}

		@Override
		public void onMyError(int what, VolleyError error) {
		}
	};

	private String path;
	
	/**
	 * The city comes first from the "city" extra, then from the saved "City" value, then from a
	 * fixed default, so mCity is set before onResume trims it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		initView();
		mCity = this.getIntent().getStringExtra("city");
		if (TextUtils.isEmpty(mCity)) {
			mCity = SharedPreferencesUtils.getString(MenuActivity.this, "City");
			if (TextUtils.isEmpty(mCity)) {
				mCity = "成都市";
			}
		}
		isLogin = MyApplication.getLogin();
		uid = SharedPreferencesUtils.getString(MenuActivity.this, "uid");
		mArrayMap = new ArrayMap<String, String>();
		MyApplication.setHttp(true);

		mIntent = new Intent();
		fragmentManager = this.getSupportFragmentManager();
		setUpMenu();
		setTitle("康乐家");
		setBack();
		// The first MenuFragment goes in without the back stack, so popping never returns to an
		// empty container.
		fragmentManager.beginTransaction().replace(R.id.menu_activity, new MenuFragment()).commit();
		initListener();
		
		layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
        // The cache folder must exist before the camera is told to write into it under
        // photoSavePath.
        File file = new File(Environment.getExternalStorageDirectory(),  
                "ClipHeadPhoto/cache");  
        if (!file.exists()) {  
            file.mkdirs();  
        }  
        photoSavePath = Environment.getExternalStorageDirectory()  
                + "/ClipHeadPhoto/cache/";  
        // A camera launched before the process was killed writes to the name saved with the state.
        photoSaveName = savedInstanceState == null ? System.currentTimeMillis() + ".png"
                : savedInstanceState.getString("photoSaveName");
        what = 101;
		// Sent once per creation with the shared map, which is still empty at this point.
		HttpUtils_2.getInstance().postVolley(what, MenuActivity.this, "https://www.healthapp.example/front.php/nav/indexOri"
				, "INDEX_ORI", mArrayMap, volleyInterface);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same key that onCreate reads back, so PHOTOTAKE finds the file the camera wrote.
		outState.putString("photoSaveName", photoSaveName);
	}
	
	private DragLayout.DragListener dl = new DragLayout.DragListener(){

		@Override
		public void onOpen() {
		}

		// A logged-out user loses the drag gesture each time the drawer closes; only the back icon
		// opens it again.
		@Override
		public void onClose() {
			if (!MyApplication.getLogin()) {
				ResldeSlide(false);
			}
		}

		@Override
		public void onDrag(float percent) {
			
		}
		
	};

	/**
	 * The header is added as not selectable, so list positions start at 1 for the first menu
	 * entry.
	 */
	private void setUpMenu() {
		mDragLayout = (DragLayout) findViewById(R.id.dl);
		mDragLayout.setDragListener(dl);
		List<ArrayMap<String, Object>> data = getMenuData();
		menuListView = (ListView) findViewById(R.id.menu_listview);
		menuListView.addHeaderView(mHeader,null,false);
		menuListView.setAdapter(new MyAdapter(this, data));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Logged-in users get the photo popup; anyone else goes to LoginActivity.
		case R.id.menu_user_ico:
			if (MyApplication.getLogin()) {
				showPopupWindow(menu_user_ico);
			} else {
				mIntent.setClass(MenuActivity.this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.nickname:
			if (MyApplication.getLogin()) {
				dialog = new AlertDialog.Builder(MenuActivity.this);
				dialog.setTitle("请输入新昵称");
				View view = View.inflate(MenuActivity.this,R.layout.dialog_show, null);
				dialog.setView(view);
				nickname = (EditText) view.findViewById(R.id.xiugai_nickname);
				// The entered name is sent with the saved uid; the shown label changes only when
				// onMySuccess gets code 0.
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						what = 100;
						mArrayMap.put("uid", SharedPreferencesUtils.getString(MenuActivity.this, "uid"));
						mArrayMap.put("name", nickname.getText().toString().trim());
						HttpUtils_2.getInstance().postVolley(what, MenuActivity.this, "https://www.healthapp.example/front.php/user/editName"
								, tag, mArrayMap, volleyInterface);
					}
				});
				dialog.setNegativeButton("取消", null);
				dialog.show();
			}else {
				mIntent.setClass(MenuActivity.this, LoginActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.index_right:
			mIntent.setClass(MenuActivity.this, CityActivity.class);
			// The picked city comes back in onActivityResult under request code 110.
			startActivityForResult(mIntent, 110);
			break;
		case R.id.index_back:
			if (!mBackBL) {
				if (v.getId() == R.id.index_back) {
					if (!isCoupons) {
						mDragLayout.open();
						if (!MyApplication.getLogin()) {
							mNickName.setText("未登录");
							if (mDragLayout.isOpened()) {
								// Sliding is enabled only when the drawer really opened, so a
								// logged-out user can close it by dragging.
								ResldeSlide(true);
							}
						}
					} else {
						finish();
						setBack();
					}
				}
			} else {
				if (mBackBL) {
					if (v.getId() == R.id.index_back) {
						// Same steps as the back key in onKeyDown: pop the menu fragment, reopen
						// the drawer, then restore the home title and the city label.
						fragmentManager.popBackStack();
						mDragLayout.open();
						mDragLayout.setIsSilde(true);
						mBackBL = false;
						setTitle("康乐家");
						// The image view is shown and gets the listener first, then the text call
						// hides it, so the city text is the view left visible.
						setHeadRight(null, 0, true);
						view_right.setOnClickListener(this);
						if (!TextUtils.isEmpty(mCity)) {
							// The last character is dropped from the city, for example "成都市"
							// becomes "成都"; the isEmpty check keeps substring from getting a
							// negative end.
							setHeadRight(mCity.substring(0, mCity.length() -1), 0, false);
						}
						setBack();
					}
				}
			}
			break;
		}
	}

	/**
	 * Replaces the content with a fresh MenuFragment off the back stack and resets the back icon
	 * to the menu icon.
	 */
	public void changeMenuFragment() {
		setTitle("康乐家");
		mBackBL = false;
		setBack();
		fragmentManager.beginTransaction().replace(R.id.menu_activity,new MenuFragment())
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	/**
	 * Adding to the back stack is what lets popBackStack in the back handling return to the
	 * previous fragment.
	 */
	private void changeFragment(Fragment targetFragment) {
		fragmentManager
				.beginTransaction()
				.replace(R.id.menu_activity, targetFragment)
				.addToBackStack(null)
				.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	/**
	 * The header is inflated here rather than found in the layout because setUpMenu adds it to the
	 * list later.
	 */
	private void initView() {

		textTitle = (TextView) findViewById(R.id.title);
		mBack = (ImageView) findViewById(R.id.index_back);
		mHeader = View.inflate(this, R.layout.qqredide_left_top_menu, null);
		menu_user_ico = (CircleImageView) mHeader.findViewById(R.id.menu_user_ico);
		mNickName = (TextView) mHeader.findViewById(R.id.nickname);
	}

	private void initListener() {
		mBack.setOnClickListener(this);
		menuListView.setOnItemClickListener(this);
		menu_user_ico.setOnClickListener(this);
		mNickName.setOnClickListener(this);
	}

	public void setTitle(String title) {
		textTitle.setText(title);
	}

	/**
	 * Either the text view index_right (isImage false) or the image view index_right_image
	 * (isImage true) is shown; the one shown before is hidden, so only one is ever visible.
	 */
	public void setHeadRight(String name, int resId, boolean isImage) {
		if (lastShownRight != null) {
			lastShownRight.setVisibility(View.GONE);
		}

		if (!isImage)
		{
			view_right = findViewById(R.id.index_right);
			((TextView) view_right).setText(name);
		} else
		{
			view_right = findViewById(R.id.index_right_image);
			((ImageView) view_right).setBackgroundResource(resId);
		}

		view_right.setVisibility(View.VISIBLE);
		lastShownRight = view_right;
	}

	public View getView() {
		return view_right;
	}
	
	 /**
	  * The home icon is shown on the main screen, the back arrow while a menu fragment is open.
	  */
	 public void setBack()
	{
		if (!mBackBL) {
			mBack.setBackgroundResource(R.drawable.home_mine);
		}else {
			mBack.setBackgroundResource(R.drawable.back);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Only the back key is handled here; handled stays false for it, and super is asked only
		// for other keys.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (mBackBL) {
				fragmentManager.popBackStack();
				mDragLayout.open();
				mDragLayout.setIsSilde(true);
				mBackBL = false;
				setTitle("康乐家");
				setHeadRight(null, 0, true);
				view_right.setOnClickListener(this);
				if (!TextUtils.isEmpty(mCity)) {
					setHeadRight(mCity.substring(0, mCity.length() -1), 0, false);
				}
				setBack();
			}else {
				// Back first closes an open drawer, then finishes at once for a directly opened
				// screen, otherwise asks for a second press.
				if (mDragLayout.isOpened()) {
					mDragLayout.close();
				}else if(!isCoupons){
					exit();
				}else{
					finish();
				}
			} 
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	public void exit() {
		if(!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// With two presses within 2000 ms the second finishes; after that the handler clears
			// isExit and the next press only shows the toast again.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applied on every resume, so a city picked in CityActivity (request 110) shows as soon
		// as the user returns.
		if (!TextUtils.isEmpty(mCity)) {
			setHeadRight(mCity.substring(0, mCity.length() -1), 0, false);
			view_right.setOnClickListener(this);
		}
		isLogin = MyApplication.getLogin();
		if (isLogin) {
			// The saved nickname is shown when set, the saved phone otherwise.
			String nick = SharedPreferencesUtils.getString(this,"name");
			String phone = SharedPreferencesUtils.getString(this,"phone");
			if (!TextUtils.isEmpty(nick)) {
				mNickName.setText(nick);
			} else {
				mNickName.setText(phone);
			}
			// After a local crop sets the image flag, the server avatar is not loaded over the new
			// bitmap.
			if (!MyApplication.getisImage()) {
				String imgsrc = SharedPreferencesUtils.getString(this,"imgsrc");
				if (!TextUtils.isEmpty(imgsrc)) {
					Glide.with(this).load("https://www.healthapp.example" + imgsrc)
							.into(menu_user_ico);
				}else {
					menu_user_ico.setBackgroundResource(R.drawable.moren);
				}
			}
			// A true isSlide, set from a request 100 result, keeps the drawer locked whatever the
			// saved login state.
			boolean login_state = SharedPreferencesUtils.getBoolean(this,"login_state");
			if (!isSlide) {
				ResldeSlide(login_state);
			}else {
				ResldeSlide(false);
			}
			MyApplication.setLogin(login_state);
		}else {
			// When logged out the saved state is written back as false and sliding is turned off.
			SharedPreferencesUtils.saveBoolean(this,"login_state", isLogin);
			ResldeSlide(isLogin);
		}
		// The launching intent is checked on every resume, so these direct screens are replaced
		// again each time the activity resumes.
		if (this.getIntent().getIntExtra("coupons", -1) == 1) {
			int coupons_type = this.getIntent().getIntExtra("coupons_type", -1);
			CouponsFragment cf = new CouponsFragment();
			fragmentManager.beginTransaction().replace(R.id.menu_activity, cf).commit();
			cf.setType(coupons_type);
			ResldeSlide(false);
			mBack.setBackgroundResource(R.drawable.back);
			isCoupons = true;
		}
		if (this.getIntent().getIntExtra("beneficiary", -1) == 1) {
			int bene_type = this.getIntent().getIntExtra("beneficiary_type", -1);
			MyAttentionFragment mf = new MyAttentionFragment();
			fragmentManager.beginTransaction().replace(R.id.menu_activity, mf).commit();
			mf.setType(bene_type);
			mBack.setBackgroundResource(R.drawable.back);
			ResldeSlide(false);
			isCoupons = true;
		}
		if (this.getIntent().getIntExtra("order_success", -1) == 1) {
			MyOrderFragment mo = new MyOrderFragment();
			fragmentManager.beginTransaction().replace(R.id.menu_activity, mo).commit();
			ResldeSlide(false);
			mBack.setBackgroundResource(R.drawable.back);
			isCoupons = true;
		}
	}

	@Override
	protected void onStop() {
		// Cancelled before super.onStop so a nickname reply does not arrive while the activity is
		// stopped.
		MyApplication.getHttpVolley().cancelAll(tag);
		super.onStop();
	}

	private void ResldeSlide(boolean slide) {
		if (slide) {
			mDragLayout.setIsSilde(true);
		} else {
			mDragLayout.setIsSilde(false);
		}
	}
	
	/**
	 * Order matters: items at indexes 0 to 3 appear at list positions 1 to 4 below the header, the
	 * positions onItemClick switches on.
	 */
	private List<ArrayMap<String, Object>> getMenuData() {
		List<ArrayMap<String, Object>> data = new ArrayList<ArrayMap<String, Object>>();
		ArrayMap<String, Object> item1 = new ArrayMap<String, Object>();
		item1.put("item", "我的关注");
		item1.put("image", R.drawable.mine_guanzhu);
		data.add(item1);
		ArrayMap<String, Object> item2 = new ArrayMap<String, Object>();
		item2.put("item", "我的订单");
		item2.put("image", R.drawable.mine_dingdan);
		data.add(item2);
		ArrayMap<String, Object> item3 = new ArrayMap<String, Object>();
		item3.put("item", "优惠券");
		item3.put("image", R.drawable.mine_youhuiquan);
		data.add(item3);
		ArrayMap<String, Object> item4 = new ArrayMap<String, Object>();
		item4.put("item", "设置");
		item4.put("image", R.drawable.mine_shezhi);
		data.add(item4);
		return data;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 1 opens attention, 2 orders, 3 coupons and 4 settings; the drawer then closes
		// and sliding stops until back is pressed.
		if (MyApplication.getLogin()) {
			switch (position) {
			case 1:
				changeFragment(new MyAttentionFragment());
				break;
			case 2:
				changeFragment(new MyOrderFragment());
				break;
			case 3:
				changeFragment(new CouponsFragment());
				break;
			case 4:
				changeFragment(new SettingFragment());
				break;
			}
			mBackBL = true;
			setBack();
			mDragLayout.close();
			ResldeSlide(false);
		}else {
			mIntent.setClass(MenuActivity.this, LoginActivity.class);
			startActivity(mIntent);
		}
	}

	private void showPopupWindow(View parent) {
		// The popup is built once and reused; its listeners are wired in initPop only on that
		// first build.
		if (popWindow == null) {
			View view_inflate = layoutInflater.inflate(R.layout.pop_select_photo,  
                    null);  
            popWindow = new PopupWindow(view_inflate,  
                    LinearLayout.LayoutParams.MATCH_PARENT,  
                    LinearLayout.LayoutParams.MATCH_PARENT, true); 
            initPop(view_inflate);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);  
		popWindow.setFocusable(true);  
        popWindow.setOutsideTouchable(true);  
        popWindow.setBackgroundDrawable(new BitmapDrawable());  
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);  
	}
	
	public void initPop(View view){
		photograph=(TextView)view.findViewById(R.id.photograph);
		albums=(TextView)view.findViewById(R.id.albums);
		cancel=(LinearLayout)view.findViewById(R.id.cancel);
		photograph.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				// A new file name per shot keeps an earlier photo from being reused;
				// onSaveInstanceState keeps this name if the process dies.
				photoSaveName = String.valueOf(System.currentTimeMillis())+".png";
			    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			    Uri imageUri = Uri.fromFile(new File(photoSavePath,
						photoSaveName));  
			    openCameraIntent.putExtra("orientation", 0);  
			    // The camera writes the full picture to this file, so the result intent carries no
			    // image and PHOTOTAKE rebuilds the path itself.
			    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
			    startActivityForResult(openCameraIntent, PHOTOTAKE);
				
			}
		});
		albums.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PHOTOZOOM);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				
			}
		});
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)  
	    {  
	        // Cancelled or failed results are dropped before any request code is looked at.
	        if (resultCode != RESULT_OK)  
	            return;

	        if (requestCode == 100) {
				isSlide = data.getBooleanExtra("isSlide", false);
			} else if (requestCode == 110) {
					String city = data.getStringExtra("city");
					// Saved under "City", the key onCreate reads when the intent has no city.
					SharedPreferencesUtils.saveString(this, "City", city);
					mCity = city;
			} else {
				ContentResolver resolver = getContentResolver();
				switch (requestCode) {
				case PHOTOZOOM:
					if(data!=null){
						Uri originalUri = data.getData();
					try {
								MediaStore.Images.Media.getBitmap(resolver, originalUri);
							} catch (Exception e) {
								e.printStackTrace();
							  }
							 // The picked image's URI is turned into a file path through the
							 // MediaStore DATA column, because ClipActivity takes a "path" extra.
							 String[] proj = { MediaStore.Images.Media.DATA };
							 @SuppressWarnings("deprecation")
							 Cursor cursor = managedQuery(originalUri, proj, null, null, null);
							if (cursor != null) {
									 int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
									 cursor.moveToFirst();
									path = cursor.getString(column_index);
									Intent temp = new Intent(MenuActivity.this,ClipActivity.class);
									temp.putExtra("path", path);
									startActivityForResult(temp, IMAGE_COMPLETE);
							 }else
								 {
							        // A null cursor means the URI could not be resolved to a path,
							        // so the user is asked to pick a local image.
							        Toast.makeText(this, "请在本地目录下选择图片", Toast.LENGTH_SHORT).show();
							      }
							 } else {
								 return;
							 }
							break;
						case PHOTOTAKE:  
			            // Same folder and name the camera intent was given in initPop.
			            path = photoSavePath + photoSaveName;  
			            Intent intent = new Intent(this, ClipActivity.class);
			            intent.putExtra("path", path);
			            startActivityForResult(intent, IMAGE_COMPLETE);  
			            break;  
			        case IMAGE_COMPLETE:  
			        	// ClipActivity returns the cropped file path; setting the image flag stops
			        	// onResume from loading the server avatar over it.
			        	String temppath = data.getStringExtra("path");  
			            menu_user_ico.setImageBitmap(getLoacalBitmap(temppath));  
			            MyApplication.setisImage(true);
			            break;  
						default:  
							break;
						}
					}
	        super.onActivityResult(requestCode, resultCode, data);  
	    }  
	
    /**
     * The stream is closed by try-with-resources; a missing or unreadable file gives null, as does
     * data that BitmapFactory cannot decode.
     */
    public static Bitmap getLoacalBitmap(String path) {  
        try (FileInputStream fis = new FileInputStream(path)) {  
            return BitmapFactory.decodeStream(fis);
  
        } catch (IOException e) {  
            e.printStackTrace();  
            return null;  
        }  
    } 
    
    /**
     * Binds each menu map to a row: the "item" value becomes the label and the "image" value the
     * icon background.
     */
    private class MyAdapter extends MyBaseAdapter<ArrayMap<String, Object>>
    {
        public MyAdapter(Context context, List<ArrayMap<String, Object>> list)
        {
            super(context, list);
            mList = list;
        }
        
        private List<ArrayMap<String, Object>> mList;
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            viewHoler holer;
            ImageView ImageHoler;
            TextView TextHoler;
            // A row is inflated only when none is recycled; the holder in its tag saves repeated
            // findViewById calls.
            if (convertView == null)
            {
                convertView = inflater.inflate(
                        R.layout.qqredide_menulist_item_text, null);
                ImageHoler = (ImageView) convertView.findViewById(R.id.menu_imageView1);
                TextHoler = (TextView) convertView.findViewById(R.id.menu_text);
                holer = new viewHoler();
                holer.ImageHoler = ImageHoler;
                holer.TextHoler = TextHoler;
                
                convertView.setTag(holer);
            }
            else
            {
                holer = (viewHoler) convertView.getTag();
                ImageHoler = holer.ImageHoler;
                TextHoler = holer.TextHoler;
            }
            
            ArrayMap<String, Object> arrayMap = mList.get(position);
            
            for (int i = 0; i < arrayMap.size(); i++)
            {
                String key = arrayMap.keyAt(i);
                
                if ("item".equals(key))
                {
                    TextHoler.setText(arrayMap.valueAt(i) + "");
                }
                else if ("image".equals(key))
                {
                    ImageHoler
                            .setBackgroundResource((Integer) arrayMap.valueAt(i));
                }
            }
            return convertView;
        }
    }
    
    private class viewHoler {
    	
        private ImageView ImageHoler;
        private TextView TextHoler;
    }

	/**
	 * When logged out, the avatar returns to the default picture and the city label is shown again
	 * before the manager is returned.
	 */
	public FragmentManager getFragment() {
		if (!MyApplication.getLogin()) {
			Glide.with(this).load("").into(menu_user_ico);
			menu_user_ico.setBackgroundResource(R.drawable.moren);
			// mCity is set in onCreate, which always falls back to a default, and from a picked city,
			// so it is never empty here and substring cannot fail.
			setHeadRight(mCity.substring(0, mCity.length() -1), 0, false);
		}
		return fragmentManager;
	}

	/**
	 * Lets a fragment switch the back icon mode and reset the title to the home title.
	 */
	public void setBackMode(boolean back) {
		this.mBackBL = back;
		setBack();
		setTitle("康乐家");
	}
}
