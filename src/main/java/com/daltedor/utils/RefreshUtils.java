/*
 * Wires a PullToRefreshListView so that each pull sends a Volley POST through HttpUtils_2 with a
 * page number written into the caller's parameter map. Refresh and Refresh_order work the same way
 * except for the map key they write ("page" versus "pageNow"). RefreshUp enables only the top pull
 * and re-posts the map unchanged. All three share one eagerly built instance, so the two flags
 * describe the most recent pull on whichever list last fired, across every list set up through it.
 * Each listener overwrites the flags just after posting.
 */
package com.daltedor.utils;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.daltedor.interfaces.VolleyInterface;

/**
 * 上拉刷新 ， 下拉加载工具类  注入你需要的参数直接使用就行
 */ 
public class RefreshUtils {

	/**
	 * Created when the class loads; isRdfresh and isJiaZai live here, so lists set up through
	 * getIntence() all read and write the same pair.
	 */
	private static RefreshUtils instance = new RefreshUtils();  
	private boolean isRdfresh ;
	private boolean isJiaZai;
	private RefreshUtils(){}
	
	public static RefreshUtils getIntence(){
		return instance;
	}
	public boolean getIsRdfresh(){
		return isRdfresh;
	}
	public boolean getIsJiaZai(){
		return isJiaZai;
	}
	public void setIsRdfresh(boolean isRdfresh){
		this.isRdfresh = isRdfresh;
	}
	public void setIsJiaZai(boolean isJiaZai){
		this.isJiaZai=isJiaZai;
	}
	
	/**
	 * The map is kept and changed in place on every pull, and pageNow seeds the page counter.
	 * Example: with pageNow 0, two pulls up send page 1 and then 2. A pull down sends 0 and resets
	 * the counter, so the next pull up sends 1 again. Calling this again installs a new listener
	 * with a fresh counter.
	 */
	public void Refresh(final Context context, final int what, final String url, final String tag, final ArrayMap<String, String> mArrayMap,final VolleyInterface volleyInterface,PullToRefreshListView pullToRefreshListView,final boolean isRdfresh,final int pageNow){
		
		// Cleared at setup so isJiaZai reads false until the first pull up.
		this.isJiaZai=false;
		// BOTH turns on the header (pull down, reload) and the footer (pull up, next page).
		pullToRefreshListView.setMode(Mode.BOTH);
		// getLoadingLayoutProxy(false, true) addresses only the end layout, so these three labels
		// change the footer and leave the header's own text.
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");// setPullLabel为上拉时显示的文字
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载中...");// setRefreshingLabel为正在加载数据时显示的文字
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");// setReleaseLabel为松开时显示的文字
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			// Per-listener counter that persists across pulls; the outer pageNow is final, so it
			// is copied here to be advanced.
			private int page = pageNow;

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				 
				// The key is written before postVolley because the request is built from the map's
				// current contents.
				mArrayMap.put("page", "0");
				HttpUtils_2.getInstance().postVolley(what, context, url, tag, mArrayMap, volleyInterface);
				// The isRdfresh parameter is copied into the field on every pull, not at setup, so
				// the field only reflects this list after it has been pulled.
				RefreshUtils.this.isRdfresh = isRdfresh;
				RefreshUtils.this.isJiaZai=false;
				// Reset after the reload so the next pull up asks for page 1.
				page = 0 ;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				  // The current time is formatted with date, time and abbreviated names. The
				  // no-argument proxy below applies it to both header and footer.
				  String label = DateUtils.formatDateTime(context.getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); // Update the LastUpdatedLabel
				  refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label); // 上拉加载更多
				  // Incremented before it is written, so the request asks for the page after the
				  // last one sent.
				  page = page+1 ;
				  mArrayMap.put("page",page+"");
				  HttpUtils_2.getInstance().postVolley(what, context, url, tag, mArrayMap, volleyInterface);
				  RefreshUtils.this.isRdfresh = isRdfresh;
				  // True marks this request as a load-more rather than a reload.
				  RefreshUtils.this.isJiaZai=true;

			}
		});  
		
	}
	/**
	 * Same flow as Refresh, writing the page under "pageNow" instead of "page".
	 */
	public void Refresh_order(final Context context, final int what, final String url, final String tag, final ArrayMap<String, String> mArrayMap,final VolleyInterface volleyInterface,PullToRefreshListView pullToRefreshListView,final boolean isRdfresh,final int pageNow){
		
		this.isJiaZai=false;
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");// setPullLabel为上拉时显示的文字
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载中...");// setRefreshingLabel为正在加载数据时显示的文字
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");// setReleaseLabel为松开时显示的文字
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			private int page = pageNow;

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				 
				// Only the key differs from Refresh; a map already holding a "page" entry keeps it
				// untouched.
				mArrayMap.put("pageNow", "0");
				HttpUtils_2.getInstance().postVolley(what, context, url, tag, mArrayMap, volleyInterface);
				RefreshUtils.this.isRdfresh = isRdfresh;
				RefreshUtils.this.isJiaZai=false;
				page = 0 ;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				  String label = DateUtils.formatDateTime(context.getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); // Update the LastUpdatedLabel
				  refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label); // 上拉加载更多
				  page = page+1 ;
				  mArrayMap.put("pageNow",page+"");
				  HttpUtils_2.getInstance().postVolley(what, context, url, tag, mArrayMap, volleyInterface);
				  RefreshUtils.this.isRdfresh = isRdfresh;
				  RefreshUtils.this.isJiaZai=true;

			}
		});  
		
	}
	/**
	 * Top pull only: no page key is written and neither flag is touched, so every pull re-sends
	 * whatever the map holds.
	 */
	public void RefreshUp(final Context context, final int what, final String url, final String tag, final ArrayMap<String, String> mArrayMap,final VolleyInterface volleyInterface , PullToRefreshListView pullToRefreshListView){
		
		pullToRefreshListView.setMode(Mode.PULL_FROM_START );
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");// setPullLabel为上拉时显示的文字
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载中...");// setRefreshingLabel为正在加载数据时显示的文字
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");// setReleaseLabel为松开时显示的文字
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				 
				// Posts the same map instance that was passed in at setup, including any later
				// changes the caller made to it.
				HttpUtils_2.getInstance().postVolley(what, context, url, tag, mArrayMap, volleyInterface);
				
			}

		});  
		
	}

}
