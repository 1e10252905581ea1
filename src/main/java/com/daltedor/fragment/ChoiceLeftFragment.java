/*
 * Shows the list of packages for the id supplied by the host physical_examination_choice_activity
 * and tells the right-hand fragment which package is chosen. initView posts that id as sid to the
 * getSMS endpoint under the BASICS_PROJECT tag and shows a loading dialog. The response fills the
 * adapter and selects row 0. Each tap stores the row's title, price, unit and id in fields that
 * the getters return, then hands the row's child list and position to the fragment tagged
 * choice_right.
 */
package com.daltedor.fragment;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.daltedor.activity.R;
import com.daltedor.activity.physical_examination_choice_activity;
import com.daltedor.adapter.ChoiceAdapter;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseFragment;
import com.daltedor.info.OrderDetailsInfo;
import com.daltedor.info.OrderDetailsInfo.orderDetailsInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.DialogUtils;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品详情左侧数据
 * 
 */
public class ChoiceLeftFragment<T> extends BaseFragment implements
		OnItemClickListener {
	private ListView mListView;
	private ChoiceAdapter<orderDetailsInfo> mAdapter;
	private List<orderDetailsInfo> mListLeft;
	private ArrayMap<String, String> mArrayMap;
	private View view;
	private int what;
	private int type;
	private String title;
	private String price;
	private String company;
	private String sid;
	private int mTotal;
	private String id;
	private String tag = "BASICS_PROJECT";
	private VolleyInterface volleyInterface = new VolleyInterface(context,
			VolleyInterface.mListener, VolleyInterface.mErrorListener) {

		@Override
		public void onMySuccess(int what, String response) {
			// Only what 100 is handled; any other code falls to default, which leaves the loading
			// dialog showing.
			switch (what) {
			case 100:
				System.out.println("返回的数据--->" + response);
				OrderDetailsInfo details = GsonUtils.jsonToBean(response,
						OrderDetailsInfo.class);
				// A nonzero code or an empty list leaves the adapter on its empty list and skips
				// the automatic selection of row 0.
				if (details.code == 0) {
					List<orderDetailsInfo> items = details.list;
					if (items.size() != 0) {
						mListLeft = new ArrayList<orderDetailsInfo>();
						for (orderDetailsInfo item : items) {
							OrderDetailsInfo.orderDetailsInfo info = new OrderDetailsInfo.orderDetailsInfo();
							info.id = item.id;
							info.child = item.child;
							info.smtitle = item.smtitle;
							info.smuprice = item.smuprice;
							info.smunit = item.smunit;
							// Each copy keeps only these fields, plus the type last passed to
							// setType.
							info.type = type;
							mListLeft.add(info);
						}
						// Row 0 is chosen as if tapped: both panes start on left position 0 (the key 0
						// the right fragment prepares in initData), and its package is what 确定
						// returns.
						mAdapter.setList(mListLeft,1);
						onItemClick(mListView, null, 0, 0);
					}
				}
				// This runs for every what 100 response whatever details.code holds, so a failed
				// or empty reply still closes the dialog.
				DialogUtils.getIntence().DialogDismiss();
				break;

			default:
				break;
			}
		}

		@Override
		public void onMyError(int what, VolleyError error) {
			Toast.makeText(ChoiceLeftFragment.this.context, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
			DialogUtils.getIntence().DialogDismiss();
		}
	};

	@Override
	public void initData(Bundle savedInstanceState) {
		mListLeft = new ArrayList<orderDetailsInfo>();
		mAdapter = new ChoiceAdapter<orderDetailsInfo>(context, mListLeft);
		mListView = (ListView) view
				.findViewById(R.id.fragment_choice_left_list);
		mListView.setAdapter(mAdapter);
		// Position 0 is marked in the adapter before any row exists, so row 0 is already the
		// marked one when data arrives.
		mAdapter.setPosition(0,1);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		mArrayMap = new ArrayMap<String, String>();
		view = inflater.inflate(R.layout.fragment_choice_left, null);
		what = 100;
		// sid is read from the host activity, not from the sid field set by setSid(String).
		mArrayMap.put("sid",((physical_examination_choice_activity)context).getId());
		// The reply comes back through volleyInterface with what 100, the one code its onMySuccess
		// acts on.
		HttpUtils_2.getInstance().postVolley(what, context,
				"https://www.checkup.example/front.php/setmeal/getSMS", tag, mArrayMap,
				volleyInterface);
		DialogUtils.getIntence().DialogShow(context);
		return view;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is read back through the parent's adapter, and the view argument is never used,
		// which lets onMySuccess call this with a null view.
		orderDetailsInfo info=(orderDetailsInfo) parent.getItemAtPosition(position);
		title = info.smtitle;
		price = info.smuprice;
		company = info.smunit;
		this.id=info.id;
		// smuprice must be an integer string: for "380", price holds "380" and mTotal 380. A
		// non-integer value throws NumberFormatException before the right pane is updated.
		mTotal = Integer.parseInt(info.smuprice);
		mAdapter.setPosition(position,1);
		// The right fragment must already be added under the tag choice_right in the host's
		// support fragment manager. The left position is passed so it can keep a separate
		// selection for each package.
		ChoiceRightFragment rightFragment = (ChoiceRightFragment) ((physical_examination_choice_activity) context)
				.getSupportFragmentManager().findFragmentByTag("choice_right");
		rightFragment.setData(position, info.child);
	}

	/**
	 * These getters return the last selected row's values, null or 0 until a first selection has
	 * happened.
	 */
	public String Company() {
		return company;
	}

	public int getTotal() {
		return mTotal;
	}

	public String getid() {
		return id;
	}
	
	public String price(){
		return price;
	}

	public String title() {
		return title;
	}
	
	
	@Override
	public void onDestroy() {
		MyApplication.getHttpVolley().cancelAll(tag);
		super.onDestroy();
	}
}
