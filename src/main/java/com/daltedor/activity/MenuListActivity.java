/*
 * Shows one of three fixed service menus, chosen by the "menu" intent extra (1, 2 or 3). Each row
 * is a local icon and label taken from paired arrays. The activity then posts the menu id to the
 * server to fetch a description for each row. The network callback copies the returned entries and
 * hands them to the adapter, which fills each row's content text by position once they arrive, and
 * it caches the raw response in shared preferences under the request tag. Tapping a row opens
 * MenuXqActivity with that row's label, and onStop cancels pending requests carrying the tag.
 */
package com.daltedor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseActivity;
import com.daltedor.info.ListInfo;
import com.daltedor.info.MemoInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.MyBaseAdapter;
import com.daltedor.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuListActivity<T> extends BaseActivity implements AdapterView.OnItemClickListener{

	private String tag = "BRIEF_INTRODUCTION";
	private List<MemoInfo.memoInfo> infos;
	private ArrayMap<String, String> mArrayMap;
	private List<String> mList;
	private int menuId;
	private String response;
	private boolean isRotation;
	private int what;
	private Intent mIntent;
	private ListView mList_listView;
	private List<ListInfo> mInfos;
	/**
	 * Each icon array is paired with the string array named after it plus "1": icon i goes with
	 * label i. getData loops over the icon array's length, so the label array must be at least as
	 * long.
	 */
	private int[] muyin = new int[] {R.drawable.muying_yuezizhongxin,R.drawable.muying_yuesao,
			R.drawable.muying_cuiru,R.drawable.muying_yuezican,R.drawable.muying_chanjian,R.drawable.muying_shengyu};
	private String[] muyin1 = new String[]{"月子中心","月嫂","催乳师","月子餐","产检","生育套餐"};
	private int[] yiyuan = new int[] {R.drawable.yiyuan_zhuyuanpeihu,R.drawable.yiyuan_jiancha,
			R.drawable.yanglao_tijian,R.drawable.yiyuan_daiguahao};
	private String[] yiyuan1 = new String[]{"住院陪护","检查陪护","健康体检","代挂号"};
	private int[] yanglao = new int[] {R.drawable.yanglao_yanglaoyuan,R.drawable.yanglao_tijian,R.drawable.yanglao_jujia};
	private String[] yanglao1 = new String[]{"养老院","健康体检","居家养老"};
	private MyAdapter adapter;
	private View view;
	private class ViewHolder{
		private ImageView Icon; 
		private TextView textView;
		private ImageView imageView;
		private TextView Item_content;
		
	} 
	/**
	 * Only request id 100, the one sent in onCreate, is handled. Any reply code other than 0
	 * leaves the rows without content text.
	 */
	private VolleyInterface volleyInterface = new VolleyInterface(this,VolleyInterface.mListener,VolleyInterface.mErrorListener) {
		@Override
		public void onMySuccess(int what, String response) {
			switch (what) {
			case 100:
				// A fresh list is built on every response, so a second response replaces the
				// earlier entries rather than appending to them.
				infos = new ArrayList<MemoInfo.memoInfo>();
				MemoInfo reply = GsonUtils.jsonToBean(response, MemoInfo.class);
				if (reply.code == 0) {
					// The raw JSON is stored under the same string that tags the request.
					SharedPreferencesUtils.saveString(MenuListActivity.this, tag, response);
					List<MemoInfo.memoInfo> received = reply.list;
					for (MemoInfo.memoInfo info : received) {
						MemoInfo.memoInfo copy = new MemoInfo.memoInfo();
						copy.nav = info.nav;
						copy.title = info.title;
						copy.memo = info.memo;
						infos.add(copy);
					}
					// A raw cast is needed because the adapter is typed on the activity's
					// parameter T, not on memoInfo.
					adapter.setList((List) infos);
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
		setContentView(R.layout.activity_menu_list);
		response = SharedPreferencesUtils.getString(this, tag);
		mArrayMap = new ArrayMap<String, String>();
		infos = new ArrayList<MemoInfo.memoInfo>();
		mList = new ArrayList<String>();
		// A missing extra gives 0, which matches no branch: no title is set, getData returns an
		// empty list and the screen shows no rows.
		menuId = getIntent().getIntExtra("menu", 0);
		if (menuId==1) {
			setHeaderTitle("@养老");
		}else if (menuId==2) {
			setHeaderTitle("@医院");
		}else if(menuId==3){
			setHeaderTitle("@母婴");
		}
		setHeaderBack();
		initView();
		mIntent = new Intent();
		what = 100;
		// The menu id is sent as text, so menu 2 becomes nav "2".
		mArrayMap.put("nav", menuId+"");
		HttpUtils_2.getInstance().postVolley(what, this, "https://www.app-server.example/front.php/nav/getNavById", tag, mArrayMap, volleyInterface);
	}
	private void initView(){
		mList_listView = (ListView) findViewById(R.id.list_listView);
		// This must run after menuId is read in onCreate, because getData picks the row set from
		// it.
		adapter = new MyAdapter(this,(List) getData());
		mList_listView.setAdapter(adapter);
		mList_listView.setOnItemClickListener(this);
	}
	
	/**
	 * The list is rebuilt on each call and also kept in mInfos, which getView reads directly for
	 * icons and labels.
	 */
	private List<ListInfo> getData(){
		mInfos = new ArrayList<ListInfo>();
		if (menuId==3) {
			for (int i = 0; i < muyin.length; i++) {
				ListInfo mInfo = new ListInfo();
				mInfo.setXqimage(muyin[i]);
				mInfo.setXqlist(muyin1[i]);
				mInfos.add(mInfo);
			}
		}else if (menuId==2 ) {
			for (int i = 0; i < yiyuan.length; i++) {
				ListInfo mInfo = new ListInfo();
				mInfo.setXqimage(yiyuan[i]);
				mInfo.setXqlist(yiyuan1[i]);
				mInfos.add(mInfo);
			}
		}else if (menuId==1) {
			for (int i = 0; i < yanglao.length; i++) {
				ListInfo mInfo = new ListInfo();
				mInfo.setXqimage(yanglao[i]);
				mInfo.setXqlist(yanglao1[i]);
				mInfos.add(mInfo);
			}
		}
		
		return mInfos;
	}
	
	@Override
	protected void onStop() {
		// Volley does not deliver responses for cancelled requests, so no list update reaches a
		// stopped screen.
		MyApplication.getHttpVolley().cancelAll(tag);
		super.onStop();
	}
	
	/**
	 * The ListInfo rows go to the base adapter, while memos holds the server entries that arrive
	 * later through setList.
	 */
	private class MyAdapter extends MyBaseAdapter<T>{
		
		private List<T> memos;
		private LayoutInflater inflater;
		private int mLastPosition = 0;
		public MyAdapter(Context context, List<T> mList) {
			super(context, mList);
			inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		}
		/**
		 * Records the position when isRotation is set and -1 otherwise, then redraws every row.
		 */
		private void visibility(int position) {
			if (isRotation) {
				mLastPosition = position;
			} else {
				mLastPosition = -1;
			}
			notifyDataSetChanged();
		}
		@Override
		public void setList(List<T> memos) {
			this.memos = memos;
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView Icon; 
			TextView textView;
			ImageView imageView;
			TextView mItem_content;
			// A new row looks up its four children once and keeps them in a ViewHolder tag; a
			// recycled row reads them back without calling findViewById again.
			if (convertView==null){
				convertView = inflater.inflate(R.layout.item_menu_list, null);
				Icon = (ImageView) convertView.findViewById(R.id.item_menu_list_left);
				textView = (TextView) convertView.findViewById(R.id.item_menu_list_center);
				imageView = (ImageView) convertView.findViewById(R.id.item_menu_list_right);
				mItem_content = (TextView) convertView.findViewById(R.id.item_menu_list_content);
				
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.Icon = Icon;
				viewHolder.textView = textView;
				viewHolder.imageView = imageView;
				viewHolder.Item_content = mItem_content;
				
				convertView.setTag(viewHolder);
			}else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				Icon = holder.Icon;
				textView = holder.textView;
				imageView = holder.imageView;
				mItem_content = holder.Item_content;
			}
			// Rows and server entries are matched only by index: entry 0 of the response fills the
			// content of row 0, and so on.
			ListInfo mInfo = mInfos.get(position);
			// Server descriptions are shown once loaded
			if (memos!=null) {
				MemoInfo.memoInfo info = (MemoInfo.memoInfo)memos.get(position);
				mItem_content.setText(info.memo);
			}
			Icon.setBackgroundResource(mInfo.getXqimage());
			textView.setText(mInfo.getXqlist());
			// Every row shows the same right-hand drawable.
			imageView.setBackgroundResource(R.drawable.yanglao_back);
			return convertView;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast expects the adapter item at this position to be the ListInfo row built by
		// getData.
		ListInfo listInfo = (ListInfo) parent.getItemAtPosition(position);
		// One Intent is reused for every click, so each tap overwrites the XqContent extra from
		// the previous one.
		mIntent.putExtra("XqContent", listInfo.getXqlist());
		mIntent.setClass(this, MenuXqActivity.class);
		startActivity(mIntent);
	}
}
