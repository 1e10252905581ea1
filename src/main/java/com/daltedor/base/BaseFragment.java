/*
 * Fragment setup is split in two steps that each subclass writes: initView hands onCreateView its
 * view, and initData runs later from onActivityCreated, after the host activity's onCreate, so
 * both the view and the activity exist. setTitle reaches the header only when the host is
 * MenuActivity and does nothing otherwise.
 */
package com.daltedor.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daltedor.activity.MenuActivity;

/**
 * Base of the app's fragments: context is the host activity; initView builds the view, then
 * initData fills it once the activity exists.
 */
public abstract class BaseFragment extends Fragment {
	protected Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Taken from getActivity() rather than the argument; it is null before attach, so setToast
		// needs an attached fragment.
		this.context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData(savedInstanceState);
	}

	public abstract View initView(LayoutInflater inflater);

	public abstract void initData(Bundle savedInstanceState);

	/** The title in MenuActivity's header. */
	protected void setTitle(String title) {
		if (getActivity() instanceof MenuActivity) {
			((MenuActivity) getActivity()).setTitle(title);
		}
	}

	protected void setToast(String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
}
