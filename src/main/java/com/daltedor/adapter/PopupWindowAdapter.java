/*
 * Turns list items into single-line text rows for a popup. The type set through setType decides
 * how each item is read. Types 1 and 4 treat items as Strings, type 2 as area entries showing
 * addtitle, and type 3 as age entries showing agename. With the default type 0 no text is set, so
 * setType must be called before the list is shown.
 */
package com.daltedor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedor.activity.R;
import com.daltedor.info.AgeInfo;
import com.daltedor.info.AreaInfo;
import com.daltedor.utils.MyBaseAdapter;

import java.util.List;

public class PopupWindowAdapter<T> extends MyBaseAdapter<T> {
	
	private List<T> mList;
	private int type;
	public PopupWindowAdapter(Context context,
			List<T> list) {
		super(context, list);
		// context is not declared here, so this assigns the field inherited from MyBaseAdapter.
		this.context = context;
		mList = list;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		final TextView textView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_popup, null);
			textView = (TextView) view.findViewById(R.id.item_popup_text);
			viewHolder holder = new viewHolder();
			holder.textView = textView;
			view.setTag(holder);
		} else {
			viewHolder holder = (viewHolder) view.getTag();
			textView = holder.textView;
		}
		// The cast in each case must match the list contents, or getView throws
		// ClassCastException.
		switch (type) {
		case 1:
			String option = (String) mList.get(position);
			textView.setText(option);
			break;
		case 2:
			AreaInfo.areaInfo info = (AreaInfo.areaInfo) mList.get(position);
			textView.setText(info.addtitle);
			break;
		case 3:
			AgeInfo.ageInfo ageInfo = (AgeInfo.ageInfo) mList.get(position);
			textView.setText(ageInfo.agename);
			break;
		case 4:
			String typestrings = (String) mList.get(position);
			textView.setText(typestrings);
			break;
		}
		return view;
	}
	
	private  class viewHolder {
		private TextView textView;
	}

	/**
	 * Keeps mList and the base class list pointing at the same data, since getView reads mList.
	 */
	@Override
	public void setList(List<T> data) {
		mList = data;
		super.setList(data);
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
}
