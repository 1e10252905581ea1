/*
 * Renders each list item as one text row in one of two modes and colours selected rows. Mode 1
 * reads orderDetailsInfo items and saves each item's type under "ChoiceType" in SharedPreferences.
 * Mode 2 reads child items and loads that saved value back, so a mode-1 list must be drawn before
 * any mode-2 list. A flag of 1 highlights one position, and a flag of 2 highlights a list of
 * positions.
 */
package com.daltedor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedor.activity.R;
import com.daltedor.info.OrderDetailsInfo;
import com.daltedor.utils.MyBaseAdapter;
import com.daltedor.utils.SharedPreferencesUtils;

import java.util.List;

public class ChoiceAdapter<T> extends MyBaseAdapter<T> {
	private List<T> mList;
	/**
	 * Defaults to 0, so with flag 1 and no setPosition call the first row is highlighted.
	 */
	private int SelectedPosition;
	private int type;
	private int ChoiceType;
	private Context context;
	/**
	 * -1 means no selection mode, so getView leaves text colours unchanged.
	 */
	private int flag = -1;
	private List<Integer> mSelectedPositions;
	public ChoiceAdapter(Context context,
			List<T> list) {
		super(context, list);
		this.context = context;
		mList = list;
	}
	public void setPosition(int position,int flag) {
		this.flag = flag;
		SelectedPosition = position;
		notifyDataSetChanged();
	}
	
	public void setListPosition(List<Integer>positions,int flag) {
		this.flag = flag;
		mSelectedPositions = positions;
		notifyDataSetChanged();
	}
	
	/**
	 * The local mList is kept in step with the base class list because getView reads from mList.
	 */
	public void setList(List<T> data,int type) {
		mList = data;
		this.type = type;
		super.setList(data);
	}
	@Override
	public View getView(int position, View view, ViewGroup group) {
		final TextView textView;
		// A new row is inflated only when none is recycled, and the TextView is cached in the tag
		// so later calls skip findViewById.
		if (view == null) {
			view = inflater.inflate(R.layout.item_chocie, null);
			textView = (TextView) view.findViewById(R.id.item_choice);
			CaChe holder = new CaChe();
			holder.textView = textView;
			view.setTag(holder);
		} else {
			CaChe holder = (CaChe) view.getTag();
			textView = holder.textView;
		}
		if (type == 1) {
			// In mode 1 the list must hold orderDetailsInfo objects, or this cast throws.
			OrderDetailsInfo.orderDetailsInfo info = 	(OrderDetailsInfo.orderDetailsInfo) mList.get(position);
			// Every row drawn overwrites the saved value, so the last row rendered decides what
			// mode 2 reads.
			SharedPreferencesUtils.saveString(context, "ChoiceType", info.type+"");
			ChoiceType = info.type;
			if (ChoiceType == 1) {
				textView.setText(info.smtitle);
			}else if (ChoiceType == 2) {
				textView.setText(info.smtitle+"：￥"+info.smuprice);
			}
		} else if (type == 2) {
			OrderDetailsInfo.child info = (OrderDetailsInfo.child) mList.get(position);
			// The saved value must parse as an int. It is only written by a mode-1 row that has
			// already been rendered.
			ChoiceType = Integer.parseInt(SharedPreferencesUtils.getString(context, "ChoiceType"));
			// Price display is reversed from mode 1. If the parent type was 2, the parent row
			// shows "title：￥price" while its children show the title alone.
			if (ChoiceType == 2) {
				textView.setText(info.smtitle);
			} else if (ChoiceType == 1) {
				textView.setText(info.smtitle+"：￥"+info.smuprice);
			}
		}
		if (flag == 1) {
			if (SelectedPosition == position) {
				textView.setTextColor(Color.parseColor("#03a9f4"));
			} else {
				textView.setTextColor(Color.BLACK);
			}
		}else if (flag == 2) {
			// Needs setListPosition called first, since mSelectedPositions starts null.
			if (mSelectedPositions.contains(position)) {
				textView.setTextColor(Color.parseColor("#03a9f4"));
			} else {
				textView.setTextColor(Color.BLACK);
			}
		}
		return view;
	}
	/**
	 * View holder kept in each row's tag.
	 */
	private class CaChe {
		private TextView textView;
	}
	
	
}
