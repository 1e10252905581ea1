/*
 * Drives order screens of kinds one, two, three and five as a provider row opens them, from the
 * extras given in open. Pickers are separate activities started for a result. pick replays each
 * one and feeds its answer back in the order Android uses. Date dialogs, paying after service or
 * through the payment screen, and landing on My orders follow. Success tests check the state the
 * landing list shows and the single order the backend stored. Check tests tap pay with input
 * missing and expect only a toast; then rejected makes the coupon unusable and gone removes the
 * provider. The order field holds the screen under test, and every helper reads it.
 */
package com.daltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.daltedor.activity.MenuActivity;
import com.daltedor.activity.PlaceAnOrder_five_Activity;
import com.daltedor.activity.PlaceAnOrder_one_Activity;
import com.daltedor.activity.PlaceAnOrder_three_Activity;
import com.daltedor.activity.PlaceAnOrder_two_Activity;
import com.daltedor.activity.R;
import com.daltedor.activity.physical_examination_choice_activity;
import com.daltedor.utils.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pingplusplus.android.PaymentActivity;

import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.State;

/**
 * Order kinds one, two, three and five as a list row opens them, with their pickers (package or
 * items, coupon, beneficiary, time), paying, landing on My orders, and the checks each screen makes.
 */
public class OrderingTest extends AppTestCase {
	private ActivityController<? extends Activity> order;

	@After
	public void unpaid() {
		// One test makes the payment screen answer paid, so this resets it for the next test.
		PaymentActivity.answerPaid(false);
	}

	@Test
	public void orderKindOnePackageTimesCountWithCouponPaidAfterService() {
		open(PlaceAnOrder_one_Activity.class, "4", "养老院", "jid", "101");
		assertEquals("1张优惠券", text(R.id.merge_1_coupons_num));
		// The added count gives 2, so 5600 is two units. The 200 coupon leaves the stored total of
		// 5400.
		click(R.id.place_an_order_number_add);
		choose(R.id.merge_one_select, -1);
		assertEquals("标准护理套餐", text(R.id.merge_one_select_deli_text));
		assertEquals("￥5600", text(R.id.place_an_order_price_total_price));
		coupon(R.id.merger_one_coupons);
		assertEquals("抵消200元", text(R.id.merge_1_coupons));
		date(R.id.merge_one_check_in_time, 15, 10);
		// This dialog has no time picker, so the stored stime is the day alone and the hour given
		// to date() is unused.
		assertEquals("2030-05-15", text(R.id.place_an_order_time_text));
		beneficiary(R.id.merge_one_beneficiary, 0);
		assertEquals("奶奶(张桂兰)", text(R.id.merge_one_beneficiary_name));

		assertEquals("等待接受", myOrderState(payAfterService()));
		// setmeal, count, total, coupon, beneficiary, ispayed, status
		assertEquals("[301] 2 5400 21 11 2 1", stored());
		assertEquals(String.valueOf(DateUtils.getStringToDate("2030-05-15")), order().stime);
	}

	@Test
	public void orderKindTwoItemsAndPackageWithCouponPaidAfterService() {
		open(PlaceAnOrder_two_Activity.class, "5", "健康体检", "jid", "104");
		// Items 0 and 2 with the default package come to 110.
		choose(R.id.place_an_order_two_custom_selection, -1, 0, 2);
		assertEquals("￥110", text(R.id.place_an_order_real_payment_price));
		// Choosing again replaces the earlier items: only item 1, at 20, remains.
		choose(R.id.place_an_order_two_custom_selection, -1, 1);
		ListView items = order.get().findViewById(R.id.merge_2_list);
		assertEquals(1, items.getAdapter().getCount());
		assertEquals("20/项", text(items.getAdapter().getView(0, null, items), R.id.sing_information_mergr_list_jg));
		choose(R.id.place_an_order_two_package_selection, 1);
		assertEquals("680/次", text(R.id.place_an_order_two_package_deli_text_right));
		// The package at 680 plus the item at 20 gives 700, and the 30 coupon leaves 670.
		assertEquals("￥700", text(R.id.place_an_order_real_payment_price));
		coupon(R.id.place_an_order_two_coupons);
		assertEquals("抵消30元", text(R.id.merge_2_coupons));
		assertEquals("￥670", text(R.id.place_an_order_real_payment_price));
		date(R.id.place_an_order_two_check_time, 15, 10);
		beneficiary(R.id.merge_one_beneficiary, 1);

		assertEquals("等待接受", myOrderState(payAfterService()));
		// setmeal lists the item and then the package.
		assertEquals("[402, 306] 1 670 23 12 2 1", stored());
	}

	@Test
	public void orderKindThreeTimesCouponThenBeneficiaryPaidOnline() {
		PaymentActivity.answerPaid(true);
		open(PlaceAnOrder_three_Activity.class, "12", "月嫂", "sid", "213");
		assertEquals("刘月嫂", text(R.id.place_an_order_3_servicer_name));
		// With the added count the total is 760 for two, and the coupon takes 100 off to give 660.
		click(R.id.place_an_order_number_add);
		assertEquals("￥760", text(R.id.place_an_order_price_total_price));
		date(R.id.place_an_order_time, 15, 8);
		date(R.id.place_an_order_end_time, 17, 8);
		coupon(R.id.place_an_order_coupons);
		assertEquals("￥660", text(R.id.place_an_order_real_payment_price));
		// An empty count gives a payment of 0, and typing 2 restores the stored count of 2.
		type(order.get(), R.id.place_an_order_number_input, "");
		assertEquals("￥0", text(R.id.place_an_order_real_payment_price));
		type(order.get(), R.id.place_an_order_number_input, "2");
		beneficiary(R.id.single_information_merge_service_address, 0);
		assertEquals("奶奶(张桂兰)", text(R.id.place_an_order_fill_in_the_address));

		// The charge sent to the payment screen must carry the 660 amount.
		Intent landing = payOnline(R.id.place_an_order_alipay_rb, "\"amount\":660,");
		assertEquals("订单处理成功", ShadowToast.getTextOfLatestToast());
		assertEquals("等待接受", myOrderState(landing));
		assertEquals("[] 2 660 22 11 1 1", stored());
		// This screen's dialog has a time picker, so endtime is the second day at hour 8.
		assertEquals(String.valueOf(DateUtils.getStringToDate("2030-05-17 08:00")), order().endtime);
	}

	@Test
	public void orderKindFivePackageDateCouponUnpaidOnline() {
		open(PlaceAnOrder_five_Activity.class, "15", "产检", "jid", "113");
		// Package row 1 is 800 before the 50 coupon, giving 750.
		choose(R.id.place_an_order_two_package_selection, 1);
		assertEquals("孕中期产检套餐", text(R.id.place_an_order_two_deli_text));
		coupon(R.id.place_an_order_five_coupons);
		assertEquals("抵消50元", text(R.id.merge_5_coupons));
		assertEquals("￥750", text(R.id.place_an_order_real_payment_price));
		date(R.id.place_an_order_five_checked_time, 15, 10);
		beneficiary(R.id.place_an_order_five_beneficiary, 1);

		Intent landing = payOnline(R.id.place_an_order_micro_channel_pay_rb, "\"channel\":\"wx\"");
		// The payment screen answers unpaid here, so the order is stored with ispayed 0 and status
		// 0 and shows cancelled.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals("已取消", myOrderState(landing));
		assertEquals("[317] 1 750 25 12 0 0", stored());
	}

	@Test
	public void orderKindOneChecks() {
		open(PlaceAnOrder_one_Activity.class, "4", "养老院", "jid", "102");
		// Checks run in order: payment method, then service time, then beneficiary. Each fires
		// only once the previous one passes.
		assertToast(R.id.pay, "请选择支付方式");
		check(R.id.place_an_order_service_after_pay_rb);
		assertToast(R.id.pay, "请输入服务时间");
		date(R.id.merge_one_check_in_time, 15, 10);
		assertToast(R.id.pay, "请选择受益人");
		coupon(R.id.merger_one_coupons);
		assertEquals("￥0", text(R.id.place_an_order_real_payment_price));
		// A second coupon tap only toasts and starts nothing.
		assertToast(R.id.merger_one_coupons, "优惠券过已使用");
		// None of the failed taps may reach the backend.
		assertTrue(Backend.state().orders.isEmpty());
		beneficiary(R.id.merge_one_beneficiary, 0);
		rejected("21");
		gone("102");
	}

	@Test
	public void orderKindTwoChecks() {
		open(PlaceAnOrder_two_Activity.class, "5", "健康体检", "jid", "105");
		assertToast(R.id.pay, "请选择支付方式");
		check(R.id.place_an_order_alipay_rb);
		assertToast(R.id.pay, "请选择服务项目");
		coupon(R.id.place_an_order_two_coupons);
		// The coupon picker ran, but without a chosen item the screen answers by asking for items.
		assertEquals("请选择服务项目", ShadowToast.getTextOfLatestToast());
		assertToast(R.id.place_an_order_two_coupons, "已使用过优惠券");
		choose(R.id.place_an_order_two_package_selection, -1);
		// Choosing the first package puts the price at 120.
		assertEquals("￥120", text(R.id.place_an_order_real_payment_price));
		assertToast(R.id.pay, "请输入服务时间");
		date(R.id.place_an_order_two_check_time, 15, 10);
		assertToast(R.id.pay, "请选择受益人");
		assertTrue(Backend.state().orders.isEmpty());
		beneficiary(R.id.merge_one_beneficiary, 0);
		rejected("23");
		gone("105");
	}

	@Test
	public void orderKindThreeChecks() {
		// With no pictures, the kind three screen must still load.
		Backend.state().provider("204").imgs.clear();
		open(PlaceAnOrder_three_Activity.class, "7", "住院陪护", "sid", "204");
		assertToast(R.id.pay, "请选择支付方式");
		check(R.id.place_an_order_service_after_pay_rb);
		assertToast(R.id.pay, "起始时间不能为空");
		// The end time cannot be picked before a start time is set.
		assertToast(R.id.place_an_order_end_time, "请输入起始服务时间");
		date(R.id.place_an_order_time, 15, 10);
		assertToast(R.id.pay, "结束时间不能为空");
		date(R.id.place_an_order_end_time, 16, 10);
		assertToast(R.id.pay, "请选择受益人");
		coupon(R.id.place_an_order_coupons);
		assertToast(R.id.place_an_order_coupons, "优惠券过已使用");
		assertTrue(Backend.state().orders.isEmpty());
		beneficiary(R.id.single_information_merge_service_address, 0);
		// Backing out of the payment screen leaves the order unpaid and the pay button working.
		shadowOf(order.get()).receiveResult(pay(R.id.place_an_order_alipay_rb), Activity.RESULT_CANCELED, null);
		rejected("26");
		gone("204");
	}

	@Test
	public void orderKindFiveChecks() {
		open(PlaceAnOrder_five_Activity.class, "15", "产检", "jid", "114");
		assertToast(R.id.pay, "请选择支付方式");
		check(R.id.place_an_order_service_after_pay_rb);
		assertToast(R.id.pay, "请输入服务时间");
		date(R.id.place_an_order_five_checked_time, 15, 10);
		assertToast(R.id.pay, "请选择受益人");
		coupon(R.id.place_an_order_five_coupons);
		assertEquals("请选择服务项目", ShadowToast.getTextOfLatestToast());
		assertToast(R.id.place_an_order_five_coupons, "已使用过优惠券");
		// The coupon picked earlier still applies once a package is chosen: 400 shown with 50 off.
		choose(R.id.place_an_order_two_package_selection, -1);
		assertEquals("￥400", text(R.id.place_an_order_real_payment_price));
		assertEquals("抵消50元", text(R.id.merge_5_coupons));
		assertToast(R.id.place_an_order_five_coupons, "已使用过优惠券");
		assertTrue(Backend.state().orders.isEmpty());
		beneficiary(R.id.place_an_order_five_beneficiary, 0);
		rejected("25");
		gone("114");
	}

	/** The coupon is used meanwhile: the backend refuses the order, the screen says why and is free again. */
	private void rejected(String coupon) {
		// The count taken before paying shows the refused order was not stored.
		int orders = Backend.state().orders.size();
		// The coupon is marked used after it was picked, so only the backend can catch it.
		Backend.state().coupon(coupon).used = true;
		click(R.id.pay);
		loaded();
		assertEquals("优惠券不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(orders, Backend.state().orders.size());
	}

	/** The provider is taken off meanwhile: the reload answers no data, and the screen says so and is free again. */
	private void gone(String provider) {
		Backend.state().providers.remove(Backend.state().provider(provider));
		// Pausing and resuming reloads the screen, and the removed provider now answers no data.
		order.pause().resume();
		loaded();
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());
	}

	/** The order screen as a provider row of MenuXqActivity opens it, logged in. */
	private void open(Class<? extends Activity> screen, String nav, String title, String key, String id) {
		loggedIn();
		// The coupon total is sent as a null extra. The provider's id goes under jid or sid,
		// depending on the kind.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("coupons_total", (String) null)
				.putExtra("nav", nav).putExtra("title", title).putExtra(key, id);
		order = Robolectric.buildActivity(screen, intent).setup();
		loaded();
	}

	/** Waits for the order screen's loading dialog to close. */
	private static void loaded() {
		// This reads the latest dialog at call time, so it must follow the step that shows the
		// loading dialog. With no dialog shown, until gets a null.
		Dialog loading = ShadowDialog.getLatestDialog();
		until(() -> !loading.isShowing());
	}

	private String text(int id) {
		// Searches the whole window.
		return text(order.get().getWindow().getDecorView(), id);
	}

	private void click(int id) {
		order.get().findViewById(id).performClick();
	}

	private void check(int id) {
		((RadioButton) order.get().findViewById(id)).setChecked(true);
	}

	/** A tap that only answers with a toast: nothing is started, nothing is ordered. */
	private void assertToast(int id, String toast) {
		click(id);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// peek does not consume the queue, so later reads still see what was started.
		assertNull(shadowOf(order.get()).peekNextStartedActivity());
	}

	/**
	 * Taps an entry that opens a screen for a result, lets the user act there, and comes back as
	 * Android does: the result first, then the order screen resumes and reloads.
	 */
	private <T extends Activity> void pick(int entry, Class<T> screen, Consumer<T> act) {
		click(entry);
		Intent started = shadowOf(order.get()).getNextStartedActivity();
		// The order screen stops while the picker is on top.
		order.pause().stop();
		T picker = Robolectric.buildActivity(screen, started).setup().get();
		act.accept(picker);
		// The picker has to have closed itself, or the result read below would not be final.
		assertTrue(picker.isFinishing());
		order.restart();
		// The result reaches the restarted screen before it resumes, and the resume's reload is
		// then awaited.
		shadowOf(order.get()).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		order.resume();
		loaded();
	}

	/** The choice screen: a package row (-1 keeps the first, highlighted one), then item rows; 确定. */
	private void choose(int entry, int left, int... items) {
		pick(entry, physical_examination_choice_activity.class, c -> {
			ListView packages = loadedList(c, R.id.fragment_choice_left_list);
			// A negative left skips the package list, so the highlighted first package stays
			// chosen.
			if (left >= 0) tap(packages, left);
			for (int i : items) tap(c.findViewById(R.id.fragment_choice_right_list), i);
			// index_right confirms the choice and closes the picker.
			c.findViewById(R.id.index_right).performClick();
		});
	}

	/** MenuActivity as the coupon picker: "use" on the one coupon of the order's nav. */
	private void coupon(int entry) {
		pick(entry, MenuActivity.class, m -> {
			ListView list = loadedList(m, R.id.fragment_coupons_list);
			// The first row's use button is tapped, so the order's nav must list at least one
			// coupon.
			list.getAdapter().getView(0, null, list).findViewById(R.id.item_coupons_money_use).performClick();
		});
	}

	/** MenuActivity as the beneficiary picker: 0 张桂兰 (奶奶), 1 张建国 (爷爷). */
	private void beneficiary(int entry, int row) {
		pick(entry, MenuActivity.class, m -> tap(loadedList(m, R.id.myattention_listviewW), row));
	}

	private static ListView loadedList(Activity a, int id) {
		ListView list = a.findViewById(id);
		// The adapter must already be set, and the wait lasts until it has a row.
		until(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static void tap(ListView list, int row) {
		// These lists have no header, so position and id both equal the row.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** Picks a day of May 2030, and the hour where the dialog asks for a time too. */
	private void date(int entry, int day, int hour) {
		click(entry);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(2030, 4, day);
		// Only some dialogs have a time picker. Without one, only the day is set.
		TimePicker time = dialog.findViewById(R.id.timepicker);
		if (time != null) {
			time.setHour(hour);
			time.setMinute(0);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the positive button's handler before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pays by the given method; returns the screen then started. */
	private Intent pay(int method) {
		check(method);
		click(R.id.pay);
		// The start can follow a backend answer, so the test waits on peek before consuming the
		// intent.
		until(() -> shadowOf(order.get()).peekNextStartedActivity() != null);
		return shadowOf(order.get()).getNextStartedActivity();
	}

	private Intent payAfterService() {
		Intent landing = pay(R.id.place_an_order_service_after_pay_rb);
		// Paying after service closes the order screen at once.
		assertTrue(order.get().isFinishing());
		return landing;
	}

	/** Alipay or WeChat: the charge opens the payment screen, whose answer the app reports. */
	private Intent payOnline(int method, String charge) {
		Intent started = pay(method);
		// The started intent names an alias, and the alias has to resolve to PaymentActivity.
		assertEquals(PaymentActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(started, 0).activityInfo.targetActivity);
		assertTrue(started.getStringExtra(PaymentActivity.EXTRA_CHARGE).contains(charge));
		Activity payment = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
		// The payment screen's own result is handed back as Android would, and the order screen
		// then lands on My orders.
		shadowOf(order.get()).receiveResult(started, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		until(() -> shadowOf(order.get()).peekNextStartedActivity() != null);
		assertTrue(order.get().isFinishing());
		return shadowOf(order.get()).getNextStartedActivity();
	}

	/** The state My orders shows for the order, where the order screen lands. */
	private static String myOrderState(Intent landing) {
		assertEquals(MenuActivity.class.getName(), landing.getComponent().getClassName());
		// order_success must be 1 even when the payment failed.
		assertEquals(1, landing.getIntExtra("order_success", -1));
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, landing).setup().get();
		ListView list = ((PullToRefreshListView) menu.findViewById(R.id.pager_list)).getRefreshableView();
		until(() -> list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		// A header position maps to the first data row, the order just placed.
		return text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.item_myorder_state);
	}

	private static State.Order order() {
		List<State.Order> orders = Backend.state().orders;
		// Every test places at most one order, so any other count is an error.
		assertEquals(1, orders.size());
		return orders.get(0);
	}

	/** The backend's order: setmeal, count, total, coupon, beneficiary, ispayed, status. */
	private static String stored() {
		State.Order o = order();
		// The fields are joined with spaces, and setmeal prints as a bracketed list. For kind five
		// this gives [317] 1 750 25 12 0 0.
		return String.join(" ", o.setmeal.toString(), String.valueOf(o.mcount), o.totalprice, o.coupon, o.care, o.ispayed, o.status);
	}
}
