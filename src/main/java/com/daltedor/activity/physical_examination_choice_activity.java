/*
 * Hosts a left and a right choice fragment side by side and returns the user's pick to the screen
 * that launched it. The launching intent's "type" and "sid" extras configure both fragments in
 * onCreate. Tapping the header's right button packs the chosen values into a result intent and
 * finishes with RESULT_OK. For type 1 the right fragment supplies the total and an id list, and
 * for type 2 the left fragment supplies title, company, price, id and total.
 */
package com.daltedor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.daltedor.base.BaseActivity;
import com.daltedor.fragment.ChoiceLeftFragment;
import com.daltedor.fragment.ChoiceRightFragment;

public class physical_examination_choice_activity extends BaseActivity
		implements View.OnClickListener {

	private ChoiceLeftFragment<Object> fragmentLeft;
	private ChoiceRightFragment fragmentRight;
	private FragmentManager fragmentManager;
	/**
	 * Result intent created once in onCreate and filled only when the right button is tapped.
	 */
	private Intent mIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physical_examination_choice);
		fragmentRight = new ChoiceRightFragment();
		fragmentLeft = new ChoiceLeftFragment<Object>();
		mIntent = new Intent();
		fragmentManager = getSupportFragmentManager();
		
		setHeaderTitle("基础项目");
		setHeaderBack();
		setHeadRight("确定");
		// commit() schedules the transaction rather than running it at once, so the setters below
		// reach these fragment objects before they are attached.
		fragmentManager.beginTransaction().replace(R.id.activity_pec_left, fragmentLeft).commit();
		
		// The tag "choice_right" lets the right fragment be found again through the fragment
		// manager.
		fragmentManager.beginTransaction().replace(R.id.activity_pec_right, fragmentRight, "choice_right").commit();
		fragmentRight.setType(getIntent().getIntExtra("type", -1));
		
		fragmentLeft.setSid(getIntent().getStringExtra("sid"));
		fragmentLeft.setType(getIntent().getIntExtra("type", -1));
		// view_right is assigned by setHeadRight, so that call must come before this line or
		// view_right would still be null.
		view_right.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_right:
			// A missing extra yields -1, which matches neither branch, so the result then carries
			// only "type".
			int type = getIntent().getIntExtra("type", -1);
			mIntent.putExtra("type", type);
			
			if (type == 1) {
				// Concatenating with "" turns the numeric total into a String extra.
				mIntent.putExtra("total", fragmentRight.getTotal()+"");
				mIntent.putStringArrayListExtra("id", fragmentRight.getList());
			} else if (type == 2) {
				mIntent.putExtra("title", fragmentLeft.title());
				mIntent.putExtra("company", fragmentLeft.Company());
				mIntent.putExtra("price", fragmentLeft.price());
				mIntent.putExtra("id", fragmentLeft.getid());
				mIntent.putExtra("total", fragmentLeft.getTotal()+"");
			}
			setResult(RESULT_OK, mIntent);
			finish();
			
			break;
		}
	}
	
	/**
	 * Returns null when the launching intent had no "sid" extra.
	 */
	public String getId() {
		return getIntent().getStringExtra("sid");
	}
}
