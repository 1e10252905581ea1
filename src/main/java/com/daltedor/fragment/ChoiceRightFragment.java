/*
 * Shows the child items of the package picked in the left pane and, when type is 1, lets the user
 * toggle them while keeping a running price total. ChoiceLeftFragment calls setData with its row
 * position. mMap keeps one list of chosen right positions per left position, so choices survive
 * switching packages. mIntegers points at the list for the current left position and is edited in
 * place. Each toggle updates Total, the id list mId and the summary list mLists, which is also
 * handed to MyApplication. The getters expose these three to the host.
 */
package com.daltedor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedor.activity.R;
import com.daltedor.adapter.ChoiceAdapter;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseFragment;
import com.daltedor.info.OrderDetailsInfo.child;
import com.daltedor.info.SerializableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 产品详情右侧数据
 * 
 */
public class ChoiceRightFragment extends BaseFragment implements
		OnItemClickListener {
	private ListView mListView;
	private ChoiceAdapter<child> mAdapter;
	private List<child> mList;
	private View view;
	/**
	 * Maps a left position to the right positions chosen under it.
	 */
	private Map<Integer, List<Integer>> mMap;
	private List<Integer> mIntegers;
	/**
	 * A single total over the choices of every package; setData never resets it.
	 */
	private int Total = 0;
	private int key;
	private boolean isFound;
	private int mLeft_position;
	private TextView mTotal_text;
	private Intent mIntent;
	private ArrayList<SerializableList> mLists;
	private ArrayList<String> mId;
	private int type;

	@Override
	public void initData(Bundle savedInstanceState) {
		mMap = new HashMap<Integer, List<Integer>>();
		mIntegers = new ArrayList<Integer>();
		mIntent = new Intent();
		mList = new ArrayList<child>();
		mLists = new ArrayList<SerializableList>();
		// Key 0 is bound to the first mIntegers, so the first setData(0, ...) finds that list
		// instead of creating one.
		mMap.put(0, mIntegers);
		mAdapter = new ChoiceAdapter<child>(context, mList);
		mListView = (ListView) view
				.findViewById(R.id.fragment_choice_right_list);
		mTotal_text = (TextView) view
				.findViewById(R.id.fragment_choice_right_text);
		// type must be set through setType before initData. Type 2 hides the total, and only type
		// 1 makes rows clickable.
		if (type==2) {
			mTotal_text.setVisibility(View.GONE);
		}
		mListView.setAdapter(mAdapter);
		if (type==1) {
			mListView.setOnItemClickListener(this);
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View initView(LayoutInflater inflater) {
		mId = new ArrayList<String>();
		view = inflater.inflate(R.layout.fragment_choice_right, null);
		return view;
	}

	public void setData(int position, List<child> children) {
		mLeft_position = position;
		mAdapter.setList(children,2);
		// The loop stops on a match with isFound true. When no key matches, it ends false and a
		// new empty list is stored for that left position.
		Iterator<?> i = mMap.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			key = (Integer) entry.getKey();
			mIntegers = (List<Integer>) entry.getValue();
			if (key == mLeft_position) {
				mAdapter.setListPosition(mIntegers,2);
				isFound = true;
				break;
			} else {
				isFound = false;
			}
		}
		if (!isFound) {
			mIntegers = new ArrayList<Integer>();
			mAdapter.setListPosition(mIntegers,2);
			mMap.put(mLeft_position, mIntegers);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		child info = (child) parent.getItemAtPosition(position);
		// A tap on a chosen position removes it and subtracts its price; otherwise the position is
		// added. The empty-list branch adds the same way as the else branch. Example: choosing
		// positions 0 ("100") and 2 ("50") gives Total 150, and tapping 2 again gives 100. An
		// empty smuprice leaves Total unchanged, while a non-integer one throws.
		if (mIntegers.size() != 0) {
			if (mIntegers.contains(position)) {
				mIntegers.remove(Integer.valueOf(position));
				if (!TextUtils.isEmpty(info.smuprice)) {
					Total -= Integer.parseInt(info.smuprice);
				}
				// entries are stored by the item position, not by their index in the list
				for (SerializableList sf : mLists) {
					// The title check stops a tap at the same position under another package from
					// removing that package's entry.
					if (sf.id == position && TextUtils.equals(sf.title, info.smtitle)) {
						mLists.remove(sf);
						break;
					}
				}
				mId.remove(info.id);
			} else {
				mIntegers.add(position);
				if (!TextUtils.isEmpty(info.smuprice)) {
					Total += Integer.parseInt(info.smuprice);
				}
				mId.add(info.id);
				SerializableList sl = new SerializableList();
				sl.id = position;
				sl.title = info.smtitle;
				sl.total = info.smuprice;
				sl.sumnut = info.smunit;
				mLists.add(sl);
			}
		} else {
			mIntegers.add(position);
			if (!TextUtils.isEmpty(info.smuprice)) {
				Total += Integer.parseInt(info.smuprice);
			}
			SerializableList sl = new SerializableList();
			sl.id = position;
			sl.title = info.smtitle;
			sl.total = info.smuprice;
			sl.sumnut = info.smunit;
			mLists.add(sl);
			mId.add(info.id);
		}
		// Storing the list again under mLeft_position and passing it to the adapter keeps the map,
		// the rows and the total text in step after each tap.
		mMap.put(mLeft_position, mIntegers);
		mAdapter.setListPosition(mIntegers,2);
		mTotal_text.setText("总计：￥" + Total);
		MyApplication.setList(mLists);
	}

	public int getTotal() {
		return Total;
	}

	/**
	 * Holds ids from every package in tap order; a deselected id is removed by value, first
	 * occurrence only.
	 */
	public ArrayList<String> getList() {
		return mId;
	}

	public ArrayList<SerializableList> getSf() {
		return mLists;
	}
}
