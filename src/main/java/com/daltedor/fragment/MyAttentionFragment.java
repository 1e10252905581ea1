/*
 * Lists the people the logged-in user follows. Tapping an item either opens EditDataActivity for
 * that person or, when type is 1, returns the person's id, name and nick to the hosting
 * MenuActivity as its result. initView inflates the layout, initData wires up the list, and
 * getData prepares the request parameters. onResume sends the request every time the fragment
 * becomes visible, so getData must have run before it. The success callback copies the returned
 * entries into a fresh list for the adapter and shows an empty view when none came back; success
 * and error both dismiss the DialogUtils dialog.
 */
package com.daltedor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.daltedor.activity.EditDataActivity;
import com.daltedor.activity.MenuActivity;
import com.daltedor.activity.R;
import com.daltedor.base.BaseFragment;
import com.daltedor.info.MyAttentionInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.DialogUtils;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.MyBaseAdapter;
import com.daltedor.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注
 * 
 */
public class MyAttentionFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView mListView;
	private int what;
	private ArrayMap<String, String> mArrayMap;
	private List<MyAttentionInfo.myAttentionInfo> mData;
	private MyAdapter myAdapter;
	private Intent mIntent;
	private int pageNow = 0;
	private TextView mEmptyView;
	private View view;
	/**
	 * 0 means an item tap opens the person's details. 1 means a tap selects the person and returns
	 * to the caller, and each row also shows a button that opens the details. Set through setType.
	 */
	private int type = 0;

	private VolleyInterface volleyInterface = new VolleyInterface(context,
			VolleyInterface.mListener, VolleyInterface.mErrorListener) {
		@Override
		public void onMySuccess(int what, String result) {
			switch (what) {
			case 100:
				System.out.println("我的关注人物--->" + result);
				MyAttentionInfo data = GsonUtils.jsonToBean(result,
						MyAttentionInfo.class);
				// A non-zero code leaves the current rows untouched, but the dialog is still
				// dismissed below.
				if (data.code == 0) {
					// A new list is built for every reply, so the repeated request from onResume
					// replaces the rows instead of appending to them.
					mData = new ArrayList<MyAttentionInfo.myAttentionInfo>();
					List<MyAttentionInfo.myAttentionInfo> list = data.list;
					if (list.size() != 0) {
						for (MyAttentionInfo.myAttentionInfo infos : list) {
							// Only the fields copied here reach the new entry; any other field of
							// the parsed entry is dropped.
							MyAttentionInfo.myAttentionInfo info = new MyAttentionInfo.myAttentionInfo();
							info.id = infos.id;
							info.concername = infos.concername;
							info.concernnike = infos.concernnike;
							info.address = infos.address;
							info.telphone = infos.telphone;
							info.sex = infos.sex;
							info.height = infos.height;
							info.age = infos.age;
							info.imgsrc = infos.imgsrc;
							mData.add(info);
						}
						myAdapter.setList(mData);
					}else{
						myAdapter.setList(mData);
						mListView.setEmptyView(mEmptyView);
					}
					
				} 
				DialogUtils.getIntence().DialogDismiss();
				break;
			}
		}

		@Override
		public void onMyError(int what, VolleyError error) {
			setToast("网络异常，请检查网络");
			DialogUtils.getIntence().DialogDismiss();
		}
	};

	@Override
	public void initData(Bundle savedInstanceState) {
		mIntent = new Intent();
		setTitle("我的关注");
		// view is assigned in initView, so initView must run before initData.
		mListView = (ListView) view.findViewById(R.id.myattention_listviewW);
		mEmptyView = (TextView) view.findViewById(R.id.empty_list_view);
		mData = new ArrayList<MyAttentionInfo.myAttentionInfo>();
		myAdapter = new MyAdapter(context, mData);
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(this);
		getData();
	}

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_myattention, null);
		return view;

	}

	/**
	 * Only sets what and builds the uid parameter map from shared preferences; the request itself
	 * is sent from onResume.
	 */
	private void getData() {
		what = 100;
		mArrayMap = new ArrayMap<String, String>();
		String uid = SharedPreferencesUtils.getString(context, "uid");
		mArrayMap.put("uid", uid);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyAttentionInfo.myAttentionInfo info = (MyAttentionInfo.myAttentionInfo) parent
				.getItemAtPosition(position);
		if (type == 0) {
			mIntent.putExtra("id", 2);
			mIntent.putExtra("info", info);
			mIntent.putExtra("guanzhu", true);
			mIntent.setClass(context, EditDataActivity.class);
			startActivity(mIntent);
		} else if (type == 1) {
			// Records the chosen row and redraws the list, then returns the id, name and nick with
			// RESULT_OK and closes MenuActivity.
			myAdapter.setPosition(position);
			mIntent.putExtra("id", info.id);
			mIntent.putExtra("name", info.concername);
			mIntent.putExtra("nick", info.concernnike);
			((MenuActivity) context).setResult(MenuActivity.RESULT_OK,
					mIntent);
			((MenuActivity) context).finish();
		}

	}

	public void setType(int type) {
		this.type = type;

	}

	/**
	 * onResume registers this fragment as the click listener on the view returned by
	 * MenuActivity.getView(), which is how clicks on index_right_image reach this method; that
	 * click opens EditDataActivity with id 1.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_right_image:
			// mIntent is shared with item taps, so extras such as "info" or "guanzhu" set by an
			// earlier tap are still present in it.
			mIntent.putExtra("id", 1);
			mIntent.setClass(context, EditDataActivity.class);
			startActivity(mIntent);
			break;
		}
	}

	@Override
	public void onResume() {
		((MenuActivity) context).setHeadRight(null, R.drawable.jiahao, true);
		((MenuActivity) context).getView().setOnClickListener(this);
		// Sent on every resume with the parameters from getData and tagged "USER_ATTENTION", so
		// the list reloads whenever this screen becomes visible again.
		HttpUtils_2.getInstance().postVolley(what, context,
				"https://api.example/front.php/user/myconcern", "USER_ATTENTION", mArrayMap,
				volleyInterface);
		super.onResume();
	}

	private class MyAdapter extends
			MyBaseAdapter<MyAttentionInfo.myAttentionInfo> {
		/**
		 * getView reads its rows from this field, which only setList assigns; the constructor
		 * passes its list to the base class alone.
		 */
		private List<MyAttentionInfo.myAttentionInfo> mList;
		private int lastposition = -1;

		public MyAdapter(Context context,
				List<MyAttentionInfo.myAttentionInfo> mList) {

			super(context, mList);
		}

		public void setList(List<MyAttentionInfo.myAttentionInfo> mList) {
			this.mList = mList;
			super.setList(mList);
		}

		/**
		 * Stores the chosen row and re-applies the current list so that every row is redrawn.
		 */
		public void setPosition(int pos) {
			lastposition = pos;
			super.setList(mList);
			notifyDataSetChanged();
		}

		public View getView(int position, View convertview, ViewGroup parent) {
			ViewHolder holder;
			if (convertview == null) {
				convertview = inflater.inflate(R.layout.item_myattention, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertview
						.findViewById(R.id.item_myattention);
				holder.name = (TextView) convertview
						.findViewById(R.id.item_myattention_name);
				holder.nationality = (TextView) convertview
						.findViewById(R.id.item_myattention_nationality);
				holder.age = (TextView) convertview
						.findViewById(R.id.item_myattention_age);
				holder.address = (TextView) convertview
						.findViewById(R.id.item_myattention_address);
				holder.img = (TextView) convertview
						.findViewById(R.id.item_myattention_img);
				convertview.setTag(holder);
			} else {
				holder = (ViewHolder) convertview.getTag();
			}
			final MyAttentionInfo.myAttentionInfo info = mList.get(position);
			// Without an image path, Glide.clear cancels any load still bound to a recycled row
			// view before the default picture is set, so an image from an earlier row cannot
			// arrive here later.
			if (!TextUtils.isEmpty(info.imgsrc)) {
				Glide.with(context).load("https://api.example" + info.imgsrc)
						.into(holder.iv);
			} else {
				Glide.clear(holder.iv);
				holder.iv.setBackgroundResource(R.drawable.moren);
			}
			// The per-row details button appears only in selection mode; in mode 0 it is hidden
			// because tapping the row already opens the details.
			if (type == 1) {
				holder.img.setVisibility(View.VISIBLE);
				holder.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mIntent.putExtra("id", 2);
						mIntent.putExtra("info", info);
						mIntent.putExtra("guanzhu", true);
						mIntent.setClass(context, EditDataActivity.class);
						startActivity(mIntent);

					}
				});
			} else if (type == 0) {
				holder.img.setVisibility(View.GONE);
			}

			holder.name.setText(info.concername);
			holder.age.setText(info.age + "岁");
			holder.address.setText(info.address);
			holder.nationality.setText(info.concernnike);
			return convertview;
		}

	}

	private class ViewHolder {
		private ImageView iv;
		private TextView name;
		private TextView nationality;
		private TextView age;
		private TextView address;
		private TextView img;
	}

}
