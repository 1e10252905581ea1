/*
 * Tests the My orders screen reached from the MenuActivity drawer. Each test first places orders
 * straight on the backend over HTTP with order(), and edits their status or flags on the backend.
 * It then checks list rows, paging, the details screen with cancel and confirm, delete dialogs and
 * the comment flow. openMyOrders stores the screen's controller in menu, which tab, list, details
 * and backToMenu all read, so it must run first. Each list sits inside a pull-to-refresh view with
 * a header row, so the helpers read the wrapped adapter, whose positions have no header offset.
 */
package com.daltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daltedor.activity.CommentActivity;
import com.daltedor.activity.MenuActivity;
import com.daltedor.activity.MyCommentActivity;
import com.daltedor.activity.OrderDetailsActivity;
import com.daltedor.activity.R;
import com.daltedor.base.BasePager;
import com.daltedor.fragment.MyOrderFragment;
import com.daltedor.utils.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** My orders (drawer row 2): all orders, details, cancel, confirm completion, unrated orders, delete, comment. */
public class MyOrdersTest extends AppTestCase {
	/**
	 * Sent as every order's service time through DateUtils.getStringToDate. Rows and details must
	 * show it back in this same text form.
	 */
	private static final String STIME = "2024-05-01 09:00";

	/**
	 * Set only by openMyOrders.
	 */
	private ActivityController<MenuActivity> menu;

	@Test
	public void bothListsShowRowsAndPageOn() throws Exception {
		loggedIn();
		// Seven orders with a five-row page: 5 rows, then 7 after one pull. The unrated tab holds
		// only the six completed ones: 5 rows, 6 after a pull, and a third pull finds nothing
		// more.
		for (int i = 0; i < 6; i++) Backend.state().setStatus(order("104", "5", "[305]", "2", "600"), "3");
		order("102", "4", "[303]", "1", "2000");
		// Without pictures for provider 104, that provider's rows have to fall back to no image.
		Backend.state().provider("104").imgs.clear();
		ListView list = openMyOrders();
		until(() -> rows(list) == 5);
		// Row 0 is the 102 order placed last, so the newest order comes first.
		View row = row(list, 0);
		assertEquals("青羊福寿园", text(row, R.id.item_myorder_service));
		assertEquals("2000.00", text(row, R.id.item_myorder_price));
		// One month at 2000 gives the unit-price line, which shows the count in parentheses with
		// two decimals.
		assertEquals("￥2000.00*(1月)", text(row, R.id.item_myorder_date));
		assertEquals(STIME, text(row, R.id.item_myorder_work_time));
		assertEquals("等待接受", text(row, R.id.item_myorder_state));
		assertEquals("已完成", text(row(list, 1), R.id.item_myorder_state));
		assertPicture(row);
		// Row 1 is built into row 0's recycled view, so the picture row 0 loaded must be cleared
		// rather than left over.
		adapter(list).getView(1, row, list);
		assertNull(((ImageView) row.findViewById(R.id.item_myorder_image)).getDrawable());
		// The list's parent's parent is the pull-to-refresh wrapper, whose pull asks for the next
		// page.
		pull((PullToRefreshListView) list.getParent().getParent(), true);
		until(() -> rows(list) == 7);
		// After paging, the last row is the oldest order.
		assertEquals("1001", id(list, 6));

		ListView unrated = tab(1);
		until(() -> rows(unrated) == 5);
		pull((PullToRefreshListView) unrated.getParent().getParent(), true);
		until(() -> rows(unrated) == 6);
		assertEquals("1001", id(unrated, 5));
		pull((PullToRefreshListView) unrated.getParent().getParent(), true);
		// With no more rows, the pull only toasts that this is the last page, and the count stays
		// at 6.
		until(() -> "当前已是最后一页".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, rows(unrated));
	}

	@Test
	public void deletingTheLastOrderEmptiesBothLists() throws Exception {
		loggedIn();
		Backend.state().setStatus(order("104", "5", "[305]", "2", "600"), "3");
		ListView all = openMyOrders();
		until(() -> rows(all) == 1);
		ListView unrated = tab(1);
		until(() -> rows(unrated) == 1);
		// The order is deleted from the unrated tab, and both tabs must then show it gone.
		deleteDialog(row(unrated, 0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> rows(unrated) == 0);
		// The returned list is the same view as all, since the pager keeps its page.
		tab(0);
		until(() -> "暂时没有订单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(all));
		tab(1);
		until(() -> "暂无未评价订单".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void detailsShowTheOrderAndAnUnpaidWaitingOneIsCancelled() throws Exception {
		loggedIn();
		// Count 2 at 300 per time gives the total of 600, and ispayed=2 in order() makes it
		// unpaid.
		String oid = order("104", "5", "[305]", "2", "600");
		ListView list = openMyOrders();
		until(() -> rows(list) == 1);
		// Position 1 is data row 0, because the pull-to-refresh header takes list position 0.
		list.performItemClick(row(list, 0), 1, 0);
		OrderDetailsActivity details = details();
		assertEquals("健康体检", text(details, R.id.order_details_type));
		assertEquals("天府体检中心", text(details, R.id.order_details_name));
		assertEquals(STIME, text(details, R.id.order_details_service_time));
		ListView meals = details.findViewById(R.id.activity_orderdetails_list);
		View meal = meals.getAdapter().getView(0, null, meals);
		assertEquals("基础体检套餐", text(meal, R.id.sing_information_mergr_list_tc));
		assertEquals("￥300.00/次", text(meal, R.id.sing_information_mergr_list_jg));
		assertEquals("￥300.00*2", text(details, R.id.order_details_unit_price));
		assertEquals("￥600.00", text(details, R.id.order_details_total_price));
		assertEquals("未支付：", text(details, R.id.order_details_paid_text));
		assertEquals("￥600.00", text(details, R.id.order_details_paid));
		// The displayed order number is the order's addtime followed directly by the oid.
		assertEquals(Backend.state().order(oid).addtime + oid, text(details, R.id.order_details_number));
		assertEquals("张桂兰", text(details, R.id.item_myattention_name));
		assertEquals("奶奶", text(details, R.id.item_myattention_nationality));
		assertEquals("78岁", text(details, R.id.item_myattention_age));

		TextView button = details.findViewById(R.id.orderdetails_cancle_order);
		assertEquals("取消订单", button.getText().toString());
		button.performClick();
		until(details::isFinishing);
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		// Cancelling sets backend status "0".
		assertEquals("0", Backend.state().order(oid).status);
		backToMenu();
		// Returning to the menu reloads the list, so the same row must change to the cancelled
		// text.
		until(() -> "已取消".equals(text(row(list, 0), R.id.item_myorder_state)));
		tab(1);
		tab(0);
		assertTrue(list.isShown());
	}

	@Test
	public void otherStatesOfferNoCancel() throws Exception {
		loggedIn();
		// Each case is ispayed, status and expected button text. The status alone does not decide
		// the text: ispayed "0" with status "1" still shows cancelled. None of these cases may be
		// clickable.
		String[][] cases = { { "1", "1", "等待接受" }, { "2", "0", "已取消" }, { "2", "3", "已完成" }, { "0", "1", "已取消" } };
		for (String[] c : cases) {
			String oid = order("104", "5", "[305]", "1", "300");
			Backend.state().order(oid).ispayed = c[0];
			Backend.state().setStatus(oid, c[1]);
			// Built straight from an oid extra, with no list tap, so each case needs no My orders
			// screen.
			OrderDetailsActivity details = Robolectric
					.buildActivity(OrderDetailsActivity.class, new Intent().putExtra("oid", oid)).setup().get();
			TextView button = details.findViewById(R.id.orderdetails_cancle_order);
			// The button text is set only after the details load.
			until(() -> c[2].equals(button.getText().toString()));
			assertFalse(button.isClickable());
		}
	}

	@Test
	public void acceptedOrderIsConfirmedDone() throws Exception {
		loggedIn();
		String oid = order("104", "5", "[305]", "2", "600");
		// Status "2" (accepted) turns the button into completion, which moves the status to "3".
		Backend.state().setStatus(oid, "2");
		ListView list = openMyOrders();
		until(() -> rows(list) == 1);
		assertEquals("已接受", text(row(list, 0), R.id.item_myorder_state));
		list.performItemClick(row(list, 0), 1, 0);
		OrderDetailsActivity details = details();
		TextView button = details.findViewById(R.id.orderdetails_cancle_order);
		assertEquals("完成订单", button.getText().toString());
		button.performClick();
		until(details::isFinishing);
		assertEquals("确认订单成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3", Backend.state().order(oid).status);
	}

	@Test
	public void unratedOrdersShowPricesAndAreDeletedAfterConfirming() throws Exception {
		loggedIn();
		// This first order stays waiting, so only first and second are unrated. Row 1 is first,
		// the older one: 600 over count 2 shows a unit of 300.
		order("104", "5", "[305]", "2", "600");
		String first = order("104", "5", "[305]", "2", "600");
		String second = order("104", "5", "[306]", "1", "680");
		for (String oid : new String[] { first, second }) Backend.state().setStatus(oid, "3");
		openMyOrders();
		ListView list = tab(1);
		until(() -> rows(list) == 2);
		View row = row(list, 1);
		assertEquals("天府体检中心", text(row, R.id.item_myorder_service));
		assertEquals("600", text(row, R.id.item_myorder_price));
		assertEquals("￥300*(2次)", text(row, R.id.item_myorder_date));
		assertEquals("已完成", text(row, R.id.item_myorder_state));
		assertPicture(row);

		AlertDialog confirm = deleteDialog(row);
		assertEquals("确认删除当前订单", shadowOf(confirm).getMessage().toString());
		// Cancelling the dialog must leave the backend order undeleted.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(Backend.state().order(first).deleted);
		deleteDialog(row).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> rows(list) == 1);
		// The success toast text is followed by the request address.
		assertEquals("删除成功http://www.service.example/front.php/order/delOrder", ShadowToast.getTextOfLatestToast());
		assertTrue(Backend.state().order(first).deleted);
		assertEquals(second, id(list, 0));

		// Marking the order deleted on the backend first makes the next delete answer a failure.
		Backend.state().order(second).deleted = true;
		deleteDialog(row(list, 0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> ShadowToast.getTextOfLatestToast().startsWith("删除失败"));
	}

	@Test
	public void commentIsStoredAndShownWithTheProvider() throws Exception {
		loggedIn();
		String oid = order("102", "4", "[303]", "1", "2000");
		Backend.state().setStatus(oid, "3");
		openMyOrders();
		ListView list = tab(1);
		until(() -> rows(list) == 1);
		row(list, 0).findViewById(R.id.item_myevaluation_evalustion).performClick();
		// The rate button starts MyCommentActivity for a result with request code 100.
		ShadowActivity.IntentForResult forResult = shadowOf(menu.get()).getNextStartedActivityForResult();
		assertEquals(100, forResult.requestCode);
		Intent started = forResult.intent;
		// The menu stops as it would under another screen, and backToMenu later brings it back.
		menu.pause().stop();
		MyCommentActivity comment = Robolectric.buildActivity(MyCommentActivity.class, started).setup().get();
		assertEquals("青羊福寿园", text(comment, R.id.item_listview_service_name));
		assertEquals("￥2000", text(comment, R.id.item_listview_total));
		// The count line puts the 1 before the unit, unlike the price line on the list row.
		assertEquals("￥2000*1(月)", text(comment, R.id.item_listview_age));

		((RatingBar) comment.findViewById(R.id.item_listview_star)).setRating(5);
		((EditText) comment.findViewById(R.id.content)).setText("护理很周到");
		comment.findViewById(R.id.comment_commit).performClick();
		until(comment::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

		backToMenu();
		tab(1);
		// After the comment the order is no longer unrated, so the reloaded tab is empty.
		until(() -> "暂无未评价订单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list));

		CommentActivity comments = Robolectric
				.buildActivity(CommentActivity.class, new Intent().putExtra("sid", "102")).setup().get();
		// The summary loads asynchronously. One five-star comment must give 100 percent.
		until(() -> text(comments, R.id.activity_comment_cumulative).startsWith("累计评价1"));
		assertEquals("累计评价1(好评率100%)", text(comments, R.id.activity_comment_cumulative));
		ListView rows = ((PullToRefreshListView) comments.findViewById(R.id.activity_comment_list)).getRefreshableView();
		// Adapter position 1 is the first comment, because the refreshable view's header takes
		// position 0.
		View first = rows.getAdapter().getView(1, null, rows);
		assertEquals("护理很周到", text(first, R.id.item_comment_content));
		assertEquals(5f, ((RatingBar) first.findViewById(R.id.item_comment_star)).getRating(), 0f);

		// A second screen from the same intent tests a repeat comment. The backend refuses it and
		// the screen stays open.
		MyCommentActivity again = Robolectric.buildActivity(MyCommentActivity.class, started).setup().get();
		((EditText) again.findViewById(R.id.content)).setText("再评一次");
		again.findViewById(R.id.comment_commit).performClick();
		until(() -> "该订单已评价".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
		again.findViewById(R.id.index_back).performClick();
		// The back button answers RESULT_OK with isSlide set.
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertTrue(shadowOf(again).getResultIntent().getBooleanExtra("isSlide", false));
	}

	/** The launcher's main screen, logged in; drawer row 2 opens My orders on its first tab. */
	private ListView openMyOrders() {
		menu = launch();
		// index_back opens the drawer, and row 2 is My orders. Position and id are both 2.
		menu.get().findViewById(R.id.index_back).performClick();
		ListView drawer = menu.get().findViewById(R.id.menu_listview);
		drawer.performItemClick(drawer.getChildAt(2), 2, 2);
		// Idling runs the fragment change before list() looks for the fragment.
		shadowOf(Looper.getMainLooper()).idle();
		return list(0);
	}

	/** Taps the tab and returns that page's list. */
	private ListView tab(int page) {
		menu.get().findViewById(page == 0 ? R.id.fragemnt_myorder_all_oreder : R.id.fragment_myorder_evaluation).performClick();
		// Idling lets the tap switch pages and start that page's load.
		shadowOf(Looper.getMainLooper()).idle();
		return list(page);
	}

	private ListView list(int page) {
		// The fragment in the menu_activity container must be MyOrderFragment for the field reads
		// below.
		Object fragment = menu.get().getSupportFragmentManager().findFragmentById(R.id.menu_activity);
		try {
			// The pagers are private fields, so they are read by name. A renamed field fails the
			// test through the AssertionError below.
			Field field = MyOrderFragment.class.getDeclaredField(page == 0 ? "mOrderPager" : "mEvaluationPager");
			field.setAccessible(true);
			View root = ((BasePager<?>) field.get(fragment)).getRootView();
			return ((PullToRefreshListView) root.findViewById(R.id.pager_list)).getRefreshableView();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The order screen the row tap started. */
	private OrderDetailsActivity details() {
		// The row tap's intent is replayed into a real details screen while the menu stops.
		Intent started = shadowOf(menu.get()).getNextStartedActivity();
		menu.pause().stop();
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, started).setup().get();
		TextView paid = details.findViewById(R.id.order_details_paid);
		// The paid amount is filled only once the order has loaded, so an empty text means still
		// loading.
		until(() -> paid.getText().length() > 0);
		return details;
	}

	private void backToMenu() {
		menu.restart().start().resume();
		// Idling dispatches the reload the resumed menu starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListAdapter adapter(ListView list) {
		// Unwrapping drops the header, so positions here are data positions, unlike
		// performItemClick's list positions.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int rows(ListView list) {
		return adapter(list).getCount();
	}

	private static View row(ListView list, int i) {
		return adapter(list).getView(i, null, list);
	}

	private static String id(ListView list, int i) {
		Object item = adapter(list).getItem(i);
		try {
			// Items are read through their public id field by reflection, because their type is
			// the app's adapter data.
			return (String) item.getClass().getField("id").get(item);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The row shows the provider's picture, not the default one. */
	private static void assertPicture(View row) {
		ImageView image = row.findViewById(R.id.item_myorder_image);
		// A background would mean the default picture. The provider's picture arrives later as the
		// drawable.
		assertNull(image.getBackground());
		until(() -> image.getDrawable() != null);
	}

	private static AlertDialog deleteDialog(View row) {
		row.findViewById(R.id.delete_order).performClick();
		// Each call opens a new dialog, so one must not be reused after a button click.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除操作", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	/** Places an order as the order screens do (pay after service): POST orderbuy through the proxy surefire sets. */
	private static String order(String sid, String nav, String setmeal, String mcount, String total)
			throws Exception {
		// Form fields are joined unencoded, so setmeal goes as written, such as [305]. endtime and
		// coupon are empty, the beneficiary is care=11, and ispayed=2 means pay after service.
		String body = "id=" + sid + "&nav=" + nav + "&setmeal=" + setmeal + "&mcount="
				+ mcount + "&stime=" + DateUtils.getStringToDate(STIME) + "&endtime=&totalprice=" + total
				+ "&buyer=1&coupon=&care=11&memo=&ispayed=2";
		HttpURLConnection http = (HttpURLConnection) new URL("https://shop.example/front.php/servant/orderbuy")
				.openConnection();
		// Writing the body makes this a POST.
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole reply. The regex keeps only the
			// digits of the "oid" value. If the reply has no oid, the whole text comes back
			// unchanged, and any later lookup by it fails.
			return in.useDelimiter("\\A").next().replaceAll(".*\"oid\":\"(\\d+)\".*", "$1");
		}
	}
}
