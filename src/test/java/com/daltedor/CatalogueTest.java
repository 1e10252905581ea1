/*
 * Robolectric tests that drive the catalogue screens against the in-process Backend: choosing a
 * city, the per-category provider lists with their filter popups and pull-to-refresh paging, a
 * provider's detail page, and its comments. Each test builds activities, clicks views and follows
 * the intents the shadows record into the next screen. Asynchronous answers are covered by handing
 * a condition to until. The private helpers share the lookups. list picks the pull-to-refresh list
 * by screen type, column reads one view's text from every adapter row, and providers and firstPage
 * compute the expected names from Backend.state().
 */
package com.daltedor;

import static com.daltedor.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedor.activity.CityActivity;
import com.daltedor.activity.CommentActivity;
import com.daltedor.activity.HospitalPeiHuActivity;
import com.daltedor.activity.LoginActivity;
import com.daltedor.activity.MenuActivity;
import com.daltedor.activity.MenuListActivity;
import com.daltedor.activity.MenuXqActivity;
import com.daltedor.activity.PlaceAnOrder_three_Activity;
import com.daltedor.activity.R;
import com.daltedor.utils.SharedPreferencesUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;
import server.State;

/** The catalogue: city, provider lists with filters and paging, a provider's details, comments. */
public class CatalogueTest extends AppTestCase {

	@Test
	public void cityPickedFromTheBackendsListIsSavedAndShownAndTheListComesBackAfterAStop() {
		// Before anything is picked, the home label shows the default city; openCity then opens
		// the picker from that label as a request for result.
		ActivityController<MenuActivity> home = launch();
		assertEquals("成都", text(home.get(), R.id.index_right));
		CityActivity city = openCity(home).setup().get();
		ListView list = city.findViewById(R.id.city_list);
		// Row 1 is clicked only once the adapter holds every backend city, so that the position
		// matches Backend.state().cities.get(1).
		until(() -> list.getAdapter().getCount() == Backend.state().cities.size());
		list.performItemClick(null, 1, 1);
		String picked = Backend.state().cities.get(1).get("addtitle");

		// openCity stopped the home screen, so it is restarted and handed the picker's result
		// before resume, which is the order in which an activity receives a result.
		home.restart();
		answer(home.get(), city);
		home.resume();
		// The home label drops the picked title's last character; a four-character title, for
		// example, shows its first three.
		assertEquals(picked.substring(0, picked.length() - 1), text(home.get(), R.id.index_right));

		ActivityController<CityActivity> again = openCity(home);
		synchronized (Backend.state()) { // the list is answered only after the screen has stopped
			again.setup().pause().stop();
		}
		again.restart().resume();
		// city_dq shows the full saved title, read back after the restart, unlike the shortened
		// home label.
		assertEquals(picked, text(again.get(), R.id.city_dq));
		ListView cities = again.get().findViewById(R.id.city_list);
		until(() -> cities.getAdapter().getCount() == Backend.state().cities.size());
	}

	@Test
	public void everyCategoryListsTheProvidersOfItsNavAnsweredAfterAStop() {
		// Domains 1 to 3 are the menu extras, and row i of a domain is expected to open the list
		// for memos.get(i).nav.
		for (int domain = 1; domain <= 3; domain++) {
			MenuListActivity<?> menu = Robolectric.buildActivity(MenuListActivity.class,
					new Intent().putExtra("menu", domain)).setup().get();
			List<State.Memo> memos = Backend.state().domains.get(String.valueOf(domain));
			for (int i = 0; i < memos.size(); i++) {
				ListView rows = menu.findViewById(R.id.list_listView);
				rows.performItemClick(null, i, i);
				// The row click only records an intent, so the detail list is built from that
				// intent and gets exactly the extras the menu sent.
				Intent intent = shadowOf(menu).getNextStartedActivity();
				ActivityController<MenuXqActivity> xq = Robolectric.buildActivity(MenuXqActivity.class, intent);
				synchronized (Backend.state()) { // the first page is answered only after the list has stopped
					xq.setup().pause().stop();
				}
				xq.restart().resume();
				until(() -> !names(xq.get()).isEmpty());
				// Before any pull, only the first page is shown: at most five providers of that
				// nav, in backend order.
				assertEquals(firstPage(memos.get(i).nav), names(xq.get()));
				xq.pause().stop().destroy();
			}
		}
	}

	@Test
	public void listPagesOnPullUpReloadsOnPullDownAndDrawsTheCachedFirstPage() {
		MenuXqActivity<?> xq = xq("月嫂");
		List<String> all = providers("12");
		// pull with true is a pull-up, which appends the next page; after one pull the list is
		// expected to hold all of nav 12, so nav 12 must fit in two pages.
		pull(list(xq), true);
		until(() -> names(xq).size() == all.size());
		assertEquals(all, names(xq));
		pull(list(xq), true);
		until(() -> "当前已是最后一页".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, names(xq));
		// A pull-down reloads from the start, so the list shrinks back to the first page of five.
		pull(list(xq), false);
		until(() -> names(xq).size() == 5);
		assertEquals(firstPage("12"), names(xq));

		// With the backend stopped, a fresh list still draws the first page, so that page comes
		// from what the app saved while the backend was up.
		Backend.stop();
		assertEquals(firstPage("12"), names(Robolectric.buildActivity(MenuXqActivity.class,
				new Intent().putExtra("XqContent", "月嫂")).setup().get()));
	}

	@Test
	public void aFilterAfterAPullUpShowsItsRowsAloneAndTheListPagesOnItsOwnAfterTheComments() {
		loggedIn();
		// dearest is nav 12 by price, highest first; List.sort is stable, so equal prices keep
		// their backend order.
		List<State.Provider> sorted = new ArrayList<>();
		for (State.Provider v : Backend.state().providers) if (v.nav.equals("12")) sorted.add(v);
		sorted.sort(Comparator.comparing((State.Provider v) -> v.price).reversed());
		List<String> dearest = new ArrayList<>();
		for (State.Provider v : sorted) dearest.add(v.name);
		MenuActivity home = launch().get();
		home.findViewById(R.id.menu_baby).performClick();
		MenuListActivity<?> menu = start(home, MenuListActivity.class);
		List<State.Memo> memos = Backend.state().domains.get("3");
		// The loop needs domain 3 to contain a memo with nav 12; without one, get throws
		// IndexOutOfBoundsException.
		int row = 0;
		while (!memos.get(row).nav.equals("12")) row++;
		((ListView) menu.findViewById(R.id.list_listView)).performItemClick(null, row, row);
		ActivityController<MenuXqActivity> controller = Robolectric.buildActivity(MenuXqActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		MenuXqActivity<?> xq = controller.get();
		until(() -> names(xq).size() == 5);
		pull(list(xq), true);
		until(() -> names(xq).size() == dearest.size());
		// The sort is chosen after a pull-up has loaded every row, yet only the first five sorted
		// rows may remain.
		filter(xq, R.id.menu_xq_qj_one, "从高到低");
		assertEquals(dearest.subList(0, 5), names(xq));

		ListView rows = list(xq).getRefreshableView();
		// Provider 213 has comments; its row is located through the sorted order, and the position
		// is offset by the header views while the id stays the data index.
		int commented = dearest.indexOf(Backend.state().provider("213").name);
		rows.performItemClick(null, rows.getHeaderViewsCount() + commented, commented);
		// The list is paused and stopped as if covered by the order screen, and it keeps its state
		// for the restart below.
		controller.pause().stop();
		PlaceAnOrder_three_Activity order = start(xq, PlaceAnOrder_three_Activity.class);
		order.findViewById(R.id.merge_user_comment).performClick();
		CommentActivity comments = start(order, CommentActivity.class);
		// Comments page in fives as well: the first answer fills five rows and one pull-up adds
		// the sixth.
		until(() -> column(comments, R.id.item_comment_content).size() == 5);
		pull(list(comments), true);
		until(() -> column(comments, R.id.item_comment_content).size() == 6);

		// Back on the list, a pull-up must continue its own sorted paging, unaffected by the
		// comment screen's paging, and complete the full dearest order.
		controller.restart().resume();
		pull(list(xq), true);
		until(() -> names(xq).size() == dearest.size());
		assertEquals(dearest, names(xq));
	}

	@Test
	public void personFiltersSortByPriceSelectAnAgeAndShowAll() {
		// Sorted highest first, these prices are the expected price column for the first five
		// rows, each drawn after a ￥ sign.
		List<Integer> prices = new ArrayList<>();
		for (State.Provider v : Backend.state().providers) if (v.nav.equals("12")) prices.add(v.price);
		prices.sort(Comparator.reverseOrder());
		MenuXqActivity<?> xq = xq("月嫂");
		filter(xq, R.id.menu_xq_qj_one, "从高到低");
		assertEquals("从高到低", text(xq, R.id.menu_xq_text_one));
		for (int i = 0; i < 5; i++) assertEquals("￥" + prices.get(i), column(xq, R.id.item_menu_xq_price).get(i));

		// The age filter keeps nav 12 providers whose age lies between age.min and age.max
		// inclusive, in backend order, each drawn with a 岁 suffix.
		State.Age age = Backend.state().age("2");
		filter(xq, R.id.menu_xq_qj_two, age.agename);
		List<String> ages = new ArrayList<>();
		for (State.Provider v : Backend.state().providers) {
			if (v.nav.equals("12") && v.age >= age.min && v.age <= age.max) ages.add(v.age + "岁");
		}
		assertEquals(ages, column(xq, R.id.item_menu_xq_age));

		// 全部 under the fourth header clears the filters and brings back the unfiltered first page.
		filter(xq, R.id.menu_xq_qj_four, "全部");
		assertEquals(firstPage("12"), names(xq));
	}

	@Test
	public void aRowRecycledForAPersonWithoutAPortraitDropsTheLastOne() {
		// Provider 214 loses its images before the list loads, so its row has no portrait to draw.
		State.Provider bare = Backend.state().provider("214");
		bare.imgs.clear();
		MenuXqActivity<?> xq = xq("月嫂");
		ListView list = list(xq).getRefreshableView();
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Row 0 is built fresh and its portrait is awaited, so that the view holds a drawable
		// before it is reused.
		View row = adapter.getView(0, null, list);
		ImageView portrait = row.findViewById(R.id.item_menu_xq_portrait);
		until(() -> portrait.getDrawable() != null);
		// The loaded row is passed back as convertView for 214's position, as a recycling ListView
		// would pass it, and must come out with no portrait.
		adapter.getView(firstPage("12").indexOf(bare.name), row, list);
		assertNull(portrait.getDrawable());
	}

	@Test
	public void nearestFilterSortsFromTheDevicesLastKnownPosition() {
		// The last known network location is set to provider 219's coordinates, so the nearest
		// sort must put 219 first at zero distance.
		State.Provider here = Backend.state().provider("219");
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLongitude(here.lon);
		location.setLatitude(here.lat);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

		MenuXqActivity<?> persons = xq("月嫂");
		filter(persons, R.id.menu_xq_qj_three, "距离最近");
		assertEquals(here.name, names(persons).get(0));
		// Distances are drawn with two decimals and a km suffix, hence 0.00km for a provider at
		// the device's own position.
		assertEquals("0.00km", column(persons, R.id.item_menu_xq_distance).get(0));

		MenuXqActivity<?> orgs = xq("养老院");
		filter(orgs, R.id.menu_xq_qj_four, "距离最近");
		// Organisations are sorted from the same point, so the order and the 1.47km shown for the
		// first follow from the backend's coordinates.
		assertEquals(List.of("青羊福寿园", "武侯康乐苑", "锦城颐养院"), names(orgs));
		assertEquals("1.47km", column(orgs, R.id.item_menu_mechanism_xq_des).get(0));
	}

	@Test
	public void organisationFiltersSelectAnAreaOrNoneAndSortByCommentsAndRating() {
		MenuXqActivity<?> xq = xq("养老院");
		// An area with no organisations shows the no-data toast and empties the list rather than
		// keeping the previous rows.
		filter(xq, R.id.menu_xq_qj_one, "高新区");
		assertEquals("暂时没有数据", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), names(xq));
		filter(xq, R.id.menu_xq_qj_one, "青羊区");
		assertEquals(List.of("青羊福寿园"), names(xq));
		filter(xq, R.id.menu_xq_qj_two, "评论最多");
		assertEquals(List.of("武侯康乐苑", "锦城颐养院", "青羊福寿园"), names(xq));
		// The comment counts run in descending order, matching the names above.
		assertEquals(List.of("3", "1", "0"), column(xq, R.id.item_menu_mechanism_xq_comment));
		filter(xq, R.id.menu_xq_qj_three, "好评优先");
		assertEquals(List.of("锦城颐养院", "武侯康乐苑", "青羊福寿园"), names(xq));
	}

	@Test
	public void providerDetailsComeFromTheBackendTheCallButtonDialsAndAGoneProviderIsToldAndFreesTheScreen() {
		ActivityController<HospitalPeiHuActivity> details = details();
		HospitalPeiHuActivity screen = details.get();
		// The provider is found through the sid extra the list put on the intent, so the expected
		// texts follow whichever row was opened.
		State.Provider v = Backend.state().provider(screen.getIntent().getStringExtra("sid"));
		int[] ids = { R.id.activity_hospital_servicer_age, R.id.activity_hospital_servicer_hometown,
				R.id.activity_hospital_servicer_length_of_service, R.id.activity_hospital_servicer_jianjie,
				R.id.activity_hospital_price, R.id.activity_hospital_num };
		// Each expected text pairs with the id at the same index: age with 岁, service years inside
		// 护龄…年, price after ￥, and unit after a slash.
		String[] shown = { v.age + "岁", v.birthaddr, "护龄" + v.worktime + "年", v.brief, "￥" + v.price, "/" + v.unit };
		for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(screen, ids[i]));
		screen.findViewById(R.id.bohao).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + v.phone, call.getDataString());

		// Once the phone is emptied, pause and resume make the page show the empty number, and the
		// call button then only shows a toast without starting a call.
		v.phone = "";
		details.pause().resume();
		until(() -> text(screen, R.id.order_callphone_num).isEmpty());
		screen.findViewById(R.id.bohao).performClick();
		assertEquals("号码为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		// With the provider removed, the next load dismisses its dialog and shows the no-data
		// toast.
		Backend.state().providers.remove(v);
		details.pause().resume();
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("无数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentsOpenOnlyWhenLoggedInAndSaySoForAProviderWithoutAny() {
		HospitalPeiHuActivity screen = details().get();
		// When logged out, the comment button starts LoginActivity instead of the comments.
		screen.findViewById(R.id.merge_user_comment).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		loggedIn();
		screen.findViewById(R.id.merge_user_comment).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		// The first provider under 代挂号 has no comments, so the empty toast appears and the total
		// is shown without a good-rate part.
		until(() -> "该服务者暂无评价".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("累计评价0", text(comments, R.id.activity_comment_cumulative));
	}

	@Test
	public void commentsShowTotalsAndGoodRateAppendTheNextPageAndStopRefreshingOnANetworkError() {
		List<State.Comment> all = Backend.state().comments("213");
		int good = 0;
		// The good rate uses integer division; 4 good out of 6, for example, gives 400 / 6 = 66%.
		for (State.Comment c : all) good += c.isgood == 1 ? 1 : 0;
		List<String> rows = new ArrayList<>();
		for (State.Comment c : all) rows.add(c.content);
		CommentActivity screen = Robolectric.buildActivity(CommentActivity.class,
				new Intent().putExtra("sid", "213")).setup().get();
		until(() -> column(screen, R.id.item_comment_content).size() == 5);
		assertEquals("累计评价" + all.size() + "(好评率" + good * 100 / all.size() + "%)",
				text(screen, R.id.activity_comment_cumulative));
		// Rows keep the backend's order, so the first row carries the first comment's username.
		assertEquals(all.get(0).username, column(screen, R.id.item_comment_name).get(0));
		pull(list(screen), true);
		until(() -> column(screen, R.id.item_comment_content).size() == all.size());
		assertEquals(rows, column(screen, R.id.item_comment_content));
		pull(list(screen), true);
		until(() -> "当前已是最后一页".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(rows, column(screen, R.id.item_comment_content));

		// setRefreshing(false) clears the refresh state before the pull-down, so the final
		// assertion shows the error path ends the refresh itself.
		Backend.stop();
		list(screen).setRefreshing(false);
		pull(list(screen), false);
		until(() -> "网络异常，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(list(screen).isRefreshing());
	}

	/**
	 * Checks the start was for result with code 110 and stops home so the caller can restart it
	 * and deliver the result; the returned controller is not yet set up.
	 */
	private static ActivityController<CityActivity> openCity(ActivityController<MenuActivity> home) {
		home.get().findViewById(R.id.index_right).performClick();
		IntentForResult started = shadowOf(home.get()).getNextStartedActivityForResult();
		assertEquals(110, started.requestCode);
		home.pause().stop();
		return Robolectric.buildActivity(CityActivity.class, started.intent);
	}

	/** A category's provider list, opened as MenuListActivity opens it, with its first page and sections. */
	private static MenuXqActivity<?> xq(String label) {
		MenuXqActivity<?> xq = Robolectric.buildActivity(MenuXqActivity.class,
				new Intent().putExtra("XqContent", label)).setup().get();
		// The cached section list to wait for is chosen by the first header's text: age_qj under
		// the price-range header, area_qj otherwise.
		String sections = "价格区间".equals(text(xq, R.id.menu_xq_text_one)) ? "age_qj" : "area_qj";
		until(() -> !names(xq).isEmpty() && SharedPreferencesUtils.getString(xq, sections) != null);
		return xq;
	}

	/** 代挂号's first provider opened from its row, with the backend's details shown. */
	private static ActivityController<HospitalPeiHuActivity> details() {
		MenuXqActivity<?> xq = xq("代挂号");
		ListView rows = list(xq).getRefreshableView();
		// The position counts the header views while the id is data index 0, as ListView reports
		// clicks on a list with headers.
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		ActivityController<HospitalPeiHuActivity> details = Robolectric.buildActivity(HospitalPeiHuActivity.class,
				shadowOf(xq).getNextStartedActivity()).setup();
		// The wait ends once the shown name is nav 10's first provider, the provider in the
		// clicked row.
		until(() -> text(details.get(), R.id.activity_hospital_servicer_name).equals(providers("10").get(0)));
		return details;
	}

	/** Taps a filter header and then the option with that text in the popup below it. */
	private static void filter(MenuXqActivity<?> xq, int header, String option) {
		xq.findViewById(header).performClick();
		// The options come from the latest popup window the application shadow recorded, which is
		// the one the header click opened.
		ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_list);
		for (int i = 0; i < options.getCount(); i++) {
			// Each option's text is drawn through the adapter, so rows are found even if the popup
			// has not laid them out.
			TextView text = options.getAdapter().getView(i, null, options).findViewById(R.id.item_popup_text);
			if (text.getText().toString().equals(option)) {
				options.performItemClick(null, i, i);
				// Returning only after the dialog closes lets callers read the reloaded rows.
				until(() -> !ShadowDialog.getLatestDialog().isShowing());
				return;
			}
		}
		// No option's text matched exactly, so the test fails with the missing option's name.
		throw new AssertionError("no option " + option);
	}

	private static PullToRefreshListView list(Activity screen) {
		// Comment screens and provider lists give their pull-to-refresh list different ids; any
		// other activity gets the provider-list id.
		return screen.findViewById(screen instanceof CommentActivity ? R.id.activity_comment_list : R.id.menu_Xq_list);
	}

	private static List<String> providers(String nav) {
		List<String> names = new ArrayList<>();
		for (State.Provider v : Backend.state().providers) if (v.nav.equals(nav)) names.add(v.name);
		return names;
	}

	private static List<String> firstPage(String nav) {
		List<String> all = providers(nav);
		// Pages hold five rows, so the first page is the first five of nav in backend order, or
		// all of them when there are fewer.
		return all.subList(0, Math.min(5, all.size()));
	}

	private static List<String> names(MenuXqActivity<?> xq) {
		List<String> names = column(xq, R.id.item_menu_xq_name);
		// Organisation rows lack item_menu_xq_name, so an empty person column falls back to the
		// organisation name column.
		return names.isEmpty() ? column(xq, R.id.item_menu_mechanism_xq_name) : names;
	}

	/** The text of one view of every row of the screen's list, as its adapter draws them. */
	private static List<String> column(Activity screen, int id) {
		ListView list = list(screen).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// Unwrapping the header adapter makes indexes count data rows only.
		if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is drawn anew with a null convertView, and rows without the view are
			// skipped rather than counted as empty text.
			View text = adapter.getView(i, null, list).findViewById(id);
			if (text != null) texts.add(((TextView) text).getText().toString());
		}
		return texts;
	}
}
