/*
 * Shows the current city from preferences and a list of selectable cities loaded from the server.
 * onCreate binds an empty list to the adapter first, then posts the request tagged "INDEX_ORI".
 * The success callback rebuilds the list and hands it to the adapter. Tapping a row returns the
 * chosen city's name to the caller through setResult and closes the screen, and onDestroy cancels
 * any request still pending under the same tag.
 */
package com.daltedor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.daltedor.application.MyApplication;
import com.daltedor.base.BaseActivity;
import com.daltedor.info.CityInfo;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 可选城市界面
 */
public class CityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private MyAdapter myAdapter;

	private TextView mDq_city;

	private ArrayMap<String, String> mArrayMap;
	private List<CityInfo.cityInfo> mList;
	/**
	 * Volley request tag shared by the city request and the cancelAll in onDestroy; both must use
	 * the same value for the cancel to reach the request.
	 */
	private String tag = "INDEX_ORI";

	private int what;
	private VolleyInterface volleyInterface = new VolleyInterface(this,
			VolleyInterface.mListener, VolleyInterface.mErrorListener) {

		@Override
		public void onMySuccess(int what, String result) {
			switch (what) {
			case 100:
				System.out.println("城市列表返回的值--->" + result);
				CityInfo reply = GsonUtils.jsonToBean(result, CityInfo.class);
				if (reply.code == 0) {
					// Each entry is copied into a fresh object holding only cid and addtitle, so
					// other fields of the response are not kept.
					List<CityInfo.cityInfo> cities = reply.list;
					mList = new ArrayList<CityInfo.cityInfo>();
					for (CityInfo.cityInfo city : cities) {
						CityInfo.cityInfo ci = new CityInfo.cityInfo();
						ci.cid = city.cid;
						ci.addtitle = city.addtitle;
						mList.add(ci);
					}
					// The new list replaces the adapter's list outright rather than being
					// appended, so a repeated response does not duplicate rows.
					myAdapter.setList(mList);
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
		setContentView(R.layout.activity_city);

		mArrayMap = new ArrayMap<String, String>();
		// The adapter is given this empty list so getCount returns 0 before the response arrives,
		// instead of failing on a null list.
		mList = new ArrayList<CityInfo.cityInfo>();

		myAdapter = new MyAdapter(this, mList);

		setHeaderBack();

		setHeaderTitle("城市列表");

		initView();
		initListener();

		mListView.setAdapter(myAdapter);

		// Shows the city last saved under "City" in shared preferences, independent of the server
		// list.
		mDq_city.setText(SharedPreferencesUtils.getString(this, "City"));

		what = 100;
		HttpUtils_2.getInstance().postVolley(what, this,
				"https://www.server.example/front.php/nav/indexOri", tag, mArrayMap,
				volleyInterface);
	}

	private void initView() {
		mDq_city = (TextView) findViewById(R.id.city_dq);
		mListView = (ListView) findViewById(R.id.city_list);
	}

	private void initListener() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition returns the adapter's getItem, which reads the adapter's current list,
		// so the row and the returned city always match.
		CityInfo.cityInfo ci = (CityInfo.cityInfo) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		// The caller reads the city name from the "city" extra; the cid is not returned.
		intent.putExtra("city", ci.addtitle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * List adapter that recycles row views through ViewHolder and shows only each city's addtitle.
	 */
	private class MyAdapter extends BaseAdapter {

		private List<CityInfo.cityInfo> mList;
		private Context context;

		public void setList(List<CityInfo.cityInfo> mList) {
			this.mList = mList;
			notifyDataSetChanged();
		}

		public MyAdapter(Context context, List<CityInfo.cityInfo> mList) {
			this.context = context;
			this.mList = mList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_single_list,
						null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.sing_information_mergr_list_tc);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.sing_information_mergr_list_jg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			CityInfo.cityInfo ci = mList.get(position);
			viewHolder.title.setText(ci.addtitle);
			// Only the title is filled; the price view in the holder is looked up but never set.
			viewHolder.title.setTextSize(18);

			return convertView;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	private class ViewHolder {
		TextView title;
		TextView price;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending city request so its callback cannot run after the screen is gone.
		MyApplication.getHttpVolley().cancelAll(tag);
	}

}
