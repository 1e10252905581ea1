/*
 * Page that lists orders still waiting for a review. initView inflates the shared pager_my layout
 * and binds the pull-to-refresh list through BasePager's setAdapter. getData then posts the saved
 * uid under request number 101 and tag USER_NOT_COMMENT_ORDER. Responses come back through the
 * inherited volleyInterface.
 */
package com.daltedor.pager;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.daltedor.activity.R;
import com.daltedor.base.BasePager;
import com.daltedor.info.EvaluationInfo;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.RefreshUtils;
import com.daltedor.utils.SharedPreferencesUtils;

/**
 * 待评价订单
 */

public class EvaluationPager extends BasePager<EvaluationInfo.evaluationInfo> {
	public EvaluationPager(Context context) {
		super(context);	
	}
	
	private View view;
	private PullToRefreshListView mListView;
	private int pageNow = 1;
	/**请求标识*/
	private int what;
	private ArrayMap<String, String> mArrayMap;
	
	/**初始化数据*/
	@Override
	public void initDate() {
		
	}
	/**加载视图*/
	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.pager_my, null);
		// The public initView must assign view before this private overload runs, because that
		// overload calls findViewById on it.
		initView();
		return view;
	}
	/**初始化视图*/
	private void initView(){
		mListView = (PullToRefreshListView) view.findViewById(R.id.pager_list);
		TextView emptyView = (TextView) view.findViewById(R.id.empty_list_view);
		
		// The value 2 is what sets this pager apart from OrderPager, which passes 1 to the same
		// call.
		setAdapter(mListView, 2, emptyView);
		
	}
	/**获取Json数据*/
	public void getData() {
		
		/**获取uid*/
		what = 101;
		String uid = SharedPreferencesUtils.getString(context, "uid");
		String url = "https://shop.example/front.php/user/myunevalorders";
		
		mArrayMap = new ArrayMap<String, String> ();
		mArrayMap.put("uid", uid);
		// postVolley first cancels any queued request tagged USER_NOT_COMMENT_ORDER, so calling
		// getData twice leaves only the newest load pending.
		HttpUtils_2.getInstance().postVolley(what, context, url, "USER_NOT_COMMENT_ORDER", mArrayMap, volleyInterface);
		// RefreshUtils gets the same what, url, tag and map that were posted above, so later
		// refreshes reuse the same uid parameter.
		RefreshUtils.getIntence().Refresh(context, what, url, "USER_NOT_COMMENT_ORDER", mArrayMap, volleyInterface, mListView, true,0);
	}

	
	
}
