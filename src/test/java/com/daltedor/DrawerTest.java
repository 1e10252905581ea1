/*
 * Robolectric tests for the pages opened from the home screen's side menu (care recipients,
 * coupons, feedback, sharing, agreement, about and version), run while logged in against the
 * in-process Backend. drawerPage logs in, launches into the home field, opens the menu with
 * index_back and clicks a menu_listview row. The page is then drawn inside that same MenuActivity.
 * Tests read its lists, follow recorded intents into new screens and check what the backend
 * stored. home is kept so that pausing and resuming it makes the page reload.
 */
package com.daltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.daltedor.activity.AboutUsActivity;
import com.daltedor.activity.EditDataActivity;
import com.daltedor.activity.FeedbackActivity;
import com.daltedor.activity.MenuActivity;
import com.daltedor.activity.MenuXqActivity;
import com.daltedor.activity.PlaceAnOrder_one_Activity;
import com.daltedor.activity.R;
import com.daltedor.activity.UserAgreementActivity;
import com.daltedor.activity.physical_examination_choice_activity;
import com.daltedor.info.CouponsInfo;
import com.daltedor.info.OrgInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Backend;
import server.State;

/** The drawer pages: my care recipients, my coupons and using one, settings. */
public class DrawerTest extends AppTestCase {
	/**
	 * Set by drawerPage; tests that pause and resume it must have called drawerPage first.
	 */
	private ActivityController<MenuActivity> home;

	@Test
	public void careRecipientsAreListedAddedAndEditedAsEntered() {
		MenuActivity menu = drawerPage(1);
		assertEquals("我的关注", text(menu, R.id.title));
		ListView list = menu.findViewById(R.id.myattention_listviewW);
		// The logged-in user starts with two care recipients in the backend.
		until(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("张桂兰", text(row, R.id.item_myattention_name));
		assertEquals("奶奶", text(row, R.id.item_myattention_nationality));
		ImageView photo = row.findViewById(R.id.item_myattention);
		until(() -> photo.getDrawable() != null);
		// The first row's view, photo loaded, is rebound to the second recipient, and the photo
		// must end up cleared.
		list.getAdapter().getView(1, row, list);
		assertNull(photo.getDrawable());

		// On this page, index_right_image opens an empty EditDataActivity for a new recipient.
		menu.findViewById(R.id.index_right_image).performClick();
		EditDataActivity add = start(menu, EditDataActivity.class);
		type(add, R.id.edit_data_name, "李秀英");
		type(add, R.id.edit_data_relational_nickname, "外婆");
		type(add, R.id.edit_data_age, "75");
		((RadioButton) add.findViewById(R.id.edit_data_woman)).setChecked(true);
		add.findViewById(R.id.index_right).performClick();
		until(add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		State.Care added = Backend.state().cares.get(2);
		// The woman button is stored as sex 2, and the new entry is appended after the two
		// existing ones.
		assertEquals("李秀英 外婆 2 75", added.concername + " " + added.concernnike + " " + added.sex + " " + added.age);

		// Pausing and resuming the launcher makes the page fetch again, which now gives three
		// rows.
		home.pause().resume();
		until(() -> list.getAdapter().getCount() == 3);
		// Clicking a row opens the editor filled in with that recipient, including the sex button.
		list.performItemClick(null, 0, 0);
		EditDataActivity edit = start(menu, EditDataActivity.class);
		assertEquals("张桂兰", text(edit, R.id.edit_data_name));
		assertTrue(((RadioButton) edit.findViewById(R.id.edit_data_woman)).isChecked());
		type(edit, R.id.edit_data_relational_nickname, "姥姥");
		edit.findViewById(R.id.index_right).performClick();
		until(edit::isFinishing);
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		// The first recipient has id 11, and only its nickname changed.
		State.Care edited = Backend.state().care("11");
		assertEquals("张桂兰 姥姥 2", edited.concername + " " + edited.concernnike + " " + edited.sex);

		Backend.state().cares.clear();
		home.pause().resume();
		until(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.empty_list_view).getVisibility());
	}

	@Test
	public void myCouponsShowOnlyUnusedOnes() {
		ListView list = coupons();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Adapter items are coupon records; the ids shown are the unused ones, in backend
			// order.
			shown.add(((CouponsInfo.couponsInfo) list.getAdapter().getItem(i)).id);
		}
		assertEquals(List.of("21", "22", "23", "25", "26"), shown);
		// Every laid-out row is visible, so used coupons are left out rather than kept as hidden
		// rows.
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(View.VISIBLE, list.getChildAt(i).getVisibility());
		}
		assertEquals("200", text(list.getChildAt(0), R.id.item_coupons_money));
		assertEquals("养老院满2000可用", text(list.getChildAt(0), R.id.item_coupons_money_requirement));
	}

	@Test
	public void emptyListsShowTheirEmptyViews() {
		// With every recipient removed and every coupon marked used, both pages load empty.
		Backend.state().cares.clear();
		for (State.Coupon c : Backend.state().coupons) {
			c.used = true;
		}
		MenuActivity menu = drawerPage(1);
		ListView cares = menu.findViewById(R.id.myattention_listviewW);
		until(() -> cares.getEmptyView() != null);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.empty_list_view).getVisibility());

		// index_back reopens the menu so that row 3, the coupons page, can be shown in the same
		// activity.
		menu.findViewById(R.id.index_back).performClick();
		openRow(menu, 3);
		ListView coupons = menu.findViewById(R.id.fragment_coupons_list);
		until(() -> coupons.getEmptyView() != null);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.item_coupons_no).getVisibility());
	}

	@Test
	public void usingACouponOrdersWithIt() {
		ListView list = coupons();
		// The first coupon's use button opens the organisation list it applies to.
		list.getChildAt(0).findViewById(R.id.item_coupons_money_use).performClick();
		MenuXqActivity<?> services = start(home.get(), MenuXqActivity.class);
		assertEquals("养老院", text(services, R.id.title));
		ListView orgs = ((PullToRefreshListView) services.findViewById(R.id.menu_Xq_list)).getRefreshableView();
		// The wait needs more than two rows and an organisation item at the first data position,
		// past the header views.
		until(() -> orgs.getCount() > 2 && orgs.getItemAtPosition(orgs.getHeaderViewsCount()) instanceof OrgInfo.orgInfo);
		orgs.performItemClick(null, orgs.getHeaderViewsCount(), 0);
		PlaceAnOrder_one_Activity order = start(services, PlaceAnOrder_one_Activity.class);
		until(() -> !text(order, R.id.place_an_order_shop_name).isEmpty());
		assertEquals("抵消200元", text(order, R.id.merge_1_coupons));

		order.findViewById(R.id.merge_one_select).performClick();
		physical_examination_choice_activity choice = start(order, physical_examination_choice_activity.class);
		ListView packages = choice.findViewById(R.id.fragment_choice_left_list);
		until(() -> packages.getAdapter().getCount() > 0);
		packages.performItemClick(null, 0, 0);
		choice.findViewById(R.id.index_right).performClick();
		answer(order, choice);

		order.findViewById(R.id.merge_one_beneficiary).performClick();
		// Choosing a beneficiary opens MenuActivity as a picker over the care list, and its pick
		// is delivered back like the package choice.
		MenuActivity picker = start(order, MenuActivity.class);
		ListView cares = picker.findViewById(R.id.myattention_listviewW);
		until(() -> cares.getAdapter().getCount() > 0);
		cares.performItemClick(null, 0, 0);
		answer(order, picker);

		order.findViewById(R.id.merge_one_check_in_time).performClick();
		// The date dialog is confirmed, then the main looper is idled so its callback runs before
		// payment.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		order.findViewById(R.id.place_an_order_service_after_pay_rb).performClick();
		order.findViewById(R.id.pay).performClick();
		until(order::isFinishing);
		State.Order placed = Backend.state().orders.get(0);
		assertEquals("21", placed.coupon);
		// The stored order carries coupon 21 and a total of 2600, and the coupon is marked used,
		// so it no longer lists.
		assertEquals("2600", placed.totalprice);
		assertTrue(Backend.state().coupon("21").used);
	}

	@Test
	public void feedbackIsStored() {
		MenuActivity menu = drawerPage(4);
		menu.findViewById(R.id.setting_feedback).performClick();
		FeedbackActivity feedback = start(menu, FeedbackActivity.class);
		type(feedback, R.id.feedback_content, "希望增加夜间陪护");
		feedback.findViewById(R.id.feedback_commit).performClick();
		until(() -> "提交成功，谢谢你的反馈！".equals(ShadowToast.getTextOfLatestToast()));
		State.Feedback stored = Backend.state().feedback.get(0);
		assertEquals("1 希望增加夜间陪护", stored.uid + " " + stored.content);
	}

	@Test
	public void shareHandsTheTextToTheChooser() {
		MenuActivity menu = drawerPage(4);
		menu.findViewById(R.id.tell_friend).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the ACTION_SEND intent under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("示例机构 http://www.share.example", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void userAgreementShowsTheAsset() {
		// The agreement and about pages are both expected to load the same asset page in their
		// WebView.
		assertShowsAsset(R.id.fragment_agreement_user, UserAgreementActivity.class, R.id.activity_agreement_user_web, "用户协议");
	}

	@Test
	public void aboutUsShowsTheAsset() {
		assertShowsAsset(R.id.fragment_about_us, AboutUsActivity.class, R.id.about_us_web, "关于我们");
	}

	@Test
	public void versionCheckSaysLatest() {
		MenuActivity menu = drawerPage(4);
		menu.findViewById(R.id.setting_edition).performClick();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		// The version check only shows a toast and starts no activity.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	private void assertShowsAsset(int rowId, Class<? extends Activity> type, int webId, String title) {
		MenuActivity menu = drawerPage(4);
		menu.findViewById(rowId).performClick();
		Activity page = start(menu, type);
		assertEquals(title, text(page, R.id.title));
		WebView web = page.findViewById(webId);
		assertEquals("file:///android_asset/about_us.html", shadowOf(web).getLastLoadedUrl());
	}

	/** The launcher's MenuActivity, logged in, showing drawer row {@code row}. */
	private MenuActivity drawerPage(int row) {
		loggedIn();
		home = launch();
		home.get().findViewById(R.id.index_back).performClick();
		openRow(home.get(), row);
		return home.get();
	}

	private static void openRow(MenuActivity menu, int row) {
		((ListView) menu.findViewById(R.id.menu_listview)).performItemClick(null, row, row);
		// Idling runs posted main-thread work, so the page switch has finished before the caller
		// reads its views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** My coupons with the backend's answer shown. */
	private ListView coupons() {
		ListView list = drawerPage(3).findViewById(R.id.fragment_coupons_list);
		// The wait covers both data and laid-out children, since callers read rows through
		// getChildAt.
		until(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
		return list;
	}

}
