/*
 * Shows a provider's accumulated rating summary and a pull-to-refresh list of user comments.
 * onCreate posts the provider id from the "sid" extra to evaluate/selshow, shows a loading dialog,
 * and hands the same request to RefreshUtils along with the list view. The success callback fills
 * the summary text and either replaces or appends to mData depending on RefreshUtils' load-more
 * flag. Every response path dismisses the dialog and, during a pull refresh, ends the refresh
 * animation.
 */
package com.daltedor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.daltedor.base.BaseActivity;
import com.daltedor.info.Select_Comment;
import com.daltedor.interfaces.VolleyInterface;
import com.daltedor.utils.DateUtils;
import com.daltedor.utils.DialogUtils;
import com.daltedor.utils.GsonUtils;
import com.daltedor.utils.HttpUtils_2;
import com.daltedor.utils.MyBaseAdapter;
import com.daltedor.utils.RefreshUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 用户评价界面
 */
public class CommentActivity extends BaseActivity {

	private PullToRefreshListView mListView;
	private MyAdapter adapter;
	private TextView mCumulative_comment;

	/**
	 * The rows shown in the list; it is replaced on a fresh load and appended to when loading
	 * further pages.
	 */
	private List<Select_Comment.Message> mData;

	private ArrayMap<String, String> mArrayMap;

	private int what;
	private VolleyInterface volleyInterface = new VolleyInterface(this,
			VolleyInterface.mListener, VolleyInterface.mErrorListener) {

		@Override
		public void onMySuccess(int what, String result) {
			switch (what) {
			case 100:
				System.out.println("显示评论页面一--->" + result);
				Select_Comment Comment = GsonUtils.jsonToBean(result,
						Select_Comment.class);
				if (Comment.code == 0) {
					// A success code with the message "error" is treated as having no comments, so
					// the list is left unchanged.
					if ("error".equals(Comment.message)) {
						setToast("该服务者暂无评价");
						mCumulative_comment.setText("累计评价0");
					} else {
						Select_Comment.select_Comment summary = Comment.list;
						// An empty total shows zero. An empty good-review count is shown as a 100%
						// good rate.
						if (TextUtils.isEmpty(summary.num)) {
							mCumulative_comment.setText("累计评价0");
						} else if (TextUtils.isEmpty(summary.isgood)) {
							mCumulative_comment.setText("累计评价" + summary.num
									+ "(好评率100%)");
						} else {
							int num = Integer.parseInt(summary.num);
							int haopinglu = Integer.parseInt(summary.isgood);
							if (num != 0) {
								// The rate uses integer division: 7 good out of 9 gives 7*100/9 =
								// 77, shown as "77%". A total of 0 is handled separately to avoid
								// dividing by zero.
								mCumulative_comment.setText("累计评价"
										+ summary.num
										+ "(好评率"
										+ (Integer.parseInt(summary.isgood) * 100 / Integer
												.parseInt(summary.num)) + "%)");
							} else {
								mCumulative_comment.setText("累计评价"
										+ summary.num + "(好评率0%)");
							}
						}

						List<Select_Comment.Message> infos = summary.message;
						if (infos.size() != 0) {
							// When not loading more (a first load or a pull refresh), a new list
							// is started so old rows are dropped. When loading more, new items are
							// appended to the existing rows.
							if (!RefreshUtils.getIntence().getIsJiaZai()) {
								mData = new ArrayList<Select_Comment.Message>();
							}
							for (Select_Comment.Message item : infos) {
								Select_Comment.Message ms = new Select_Comment.Message();
								ms.addtime = item.addtime;
								ms.content = item.content;
								ms.score = item.score;
								ms.username = item.username;
								mData.add(ms);
							}
							adapter.setList(mData);
						} else {
							// An empty page means no comments on a fresh load, and the end of the
							// data when loading more.
							if (!RefreshUtils.getIntence().getIsJiaZai()) {
								setToast("没有相关评论");
							} else {
								setToast("当前已是最后一页");
							}
						}
					}
				} else if (Comment.code == 1) {
					setToast("该服务者暂无评价");
					mCumulative_comment.setText("累计评价0");
				}
				// Dismissed after any code-100 response; codes other than 0 and 1 change nothing
				// else.
				DialogUtils.getIntence().DialogDismiss();
				break;

			default:
				break;
			}
			// Runs for every response, so a pull refresh always ends its spinner even on an empty
			// or failed result.
			if (RefreshUtils.getIntence().getIsRdfresh()) {
				mListView.onRefreshComplete();
			}
		}

		@Override
		public void onMyError(int what, VolleyError error) {
			setToast("网络异常，请检查网络");
			DialogUtils.getIntence().DialogDismiss();
			if (RefreshUtils.getIntence().getIsRdfresh()) {
				mListView.onRefreshComplete();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		mArrayMap = new ArrayMap<String, String>();
		mData = new ArrayList<Select_Comment.Message>();

		String sid = getIntent().getStringExtra("sid");

		setHeaderTitle("用户评价");
		setHeaderBack();

		initView();

		what = 100;
		mArrayMap.put("id", sid);
		// Loads the first page directly; RefreshUtils then receives the same URL, tag and
		// parameter map for later pull-to-refresh and load-more requests.
		HttpUtils_2.getInstance().postVolley(what, this,
				"https://www.server.example/front.php/evaluate/selshow",
				"QUERY_COMMENTS", mArrayMap, volleyInterface);
		DialogUtils.getIntence().DialogShow(this);
		RefreshUtils.getIntence().Refresh_order(this, what,
				"https://www.server.example/front.php/evaluate/selshow",
				"QUERY_COMMENTS", mArrayMap, volleyInterface, mListView, true,
				0);

	}

	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.activity_comment_list);
		mCumulative_comment = (TextView) findViewById(R.id.activity_comment_cumulative);

		// Built over the empty mData so the list can render before any response.
		adapter = new MyAdapter(this, mData);
		mListView.setAdapter(adapter);
	}

	private class MyAdapter extends MyBaseAdapter<Select_Comment.Message> {

		private List<Select_Comment.Message> mList;

		/**
		 * getView reads mList, not the base class's data, so the list must be set here for rows to
		 * show.
		 */
		@Override
		public void setList(List<Select_Comment.Message> list) {
			mList = list;
			super.setList(list);
		}

		public MyAdapter(Context context, List<Select_Comment.Message> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView name, date, content;
			RatingBar star;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_comment, null);
				name = (TextView) convertView
						.findViewById(R.id.item_comment_name);
				date = (TextView) convertView
						.findViewById(R.id.item_comment_date);
				content = (TextView) convertView
						.findViewById(R.id.item_comment_content);
				star = (RatingBar) convertView
						.findViewById(R.id.item_comment_star);

				ViewHolder vHolder = new ViewHolder();
				vHolder.name = name;
				vHolder.date = date;
				vHolder.content = content;
				vHolder.star = star;

				convertView.setTag(vHolder);
			} else {
				ViewHolder vHolder = (ViewHolder) convertView.getTag();
				name = vHolder.name;
				date = vHolder.date;
				content = vHolder.content;
				star = vHolder.star;
			}

			// mList stays null until the first setList, so rows created before any response are
			// left blank rather than crashing.
			if (mList != null) {
				Select_Comment.Message info = mList.get(position);
				name.setText(info.username);
				if (!TextUtils.isEmpty(info.addtime)) {
					// addtime is parsed as an integer and formatted by DateUtils.getTime. A
					// missing time shows a placeholder instead.
					date.setText(DateUtils.getTime(Integer
							.parseInt(info.addtime)));
				} else {
					date.setText("时间不详");
				}
				content.setText(info.content);
				// A missing score shows a full five-star rating.
				if (!TextUtils.isEmpty(info.score)) {
					star.setRating(Float.parseFloat(info.score));
				} else {
					star.setRating(5);
				}
			}

			return convertView;
		}
	}

	private class ViewHolder {
		private TextView name, date, content;
		private RatingBar star;
	}

}
