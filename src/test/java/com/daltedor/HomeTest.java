/*
 * Robolectric tests of the home screen that check what each control starts against the backend
 * state. Banner links must match the backend's banner list, both on a first launch and on a second
 * launch made after the backend stops. The hotline and web buttons must start call and view
 * intents built from the text they show. Each domain button must open MenuListActivity with the
 * expected title and one row per backend memo.
 */
package com.daltedor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedor.activity.MenuActivity;
import com.daltedor.activity.MenuListActivity;
import com.daltedor.activity.R;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.Backend;
import server.State;

/** The home page: banners, hotline, web site and the three service domains. */
public class HomeTest extends AppTestCase {

	@Test
	public void bannersComeFromTheBackendThenFromTheCacheAndOpenTheirLinks() {
		// A TreeSet, like the one bannerLinks returns, so the comparison ignores page order and
		// duplicate banners.
		Set<String> links = new TreeSet<>();
		for (Map<String, String> banner : Backend.state().banners) {
			links.add("http://" + banner.get("imgbrief"));
		}
		ActivityController<MenuActivity> first = launch();
		// Banners arrive asynchronously. Each poll clicks every pager child and consumes the
		// intents it starts.
		until(() -> !bannerLinks(first.get()).isEmpty());
		assertEquals(links, bannerLinks(first.get()));

		// The first screen is destroyed before the backend stops, so the second launch can only
		// show links it did not fetch in this run.
		first.pause().stop().destroy();
		Backend.stop();
		assertEquals(links, bannerLinks(launch().get()));
	}

	@Test
	public void hotlineCallsTheNumberShown() {
		MenuActivity home = launch().get();
		home.findViewById(R.id.menu_phone_btn).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialled URI is "tel:" plus exactly the displayed number, so any formatting added to
		// that text reaches the call intent.
		assertEquals("tel:" + text(home, R.id.menu_phone_text), call.getDataString());
	}

	@Test
	public void webSiteViewOpensItsUrl() {
		MenuActivity home = launch().get();
		home.findViewById(R.id.menu_web_http).performClick();
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(text(home, R.id.menu_web_http), view.getDataString());
	}

	@Test
	public void domainButtonsOpenTheirRowsWithTheBackendsIntroductions() {
		MenuActivity home = launch().get();
		// Both arrays are indexed by domain - 1, and the domain number is also the string key into
		// the backend's domains. For example, domain 2 uses menu_hospital and key "2".
		int[] buttons = { R.id.menu_pension, R.id.menu_hospital, R.id.menu_baby };
		String[] titles = { "@养老", "@医院", "@母婴" };
		for (int domain = 1; domain <= 3; domain++) {
			home.findViewById(buttons[domain - 1]).performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			// Without clearing, the next iteration could read a stale intent left in the queue.
			shadowOf(home).clearNextStartedActivities();
			assertEquals(MenuListActivity.class.getName(), intent.getComponent().getClassName());
			// The shadow only records the intent, so the list screen is built from it by hand.
			MenuListActivity<?> list = Robolectric.buildActivity(MenuListActivity.class, intent).setup().get();
			assertEquals(titles[domain - 1], text(list, R.id.title));

			List<State.Memo> memos = Backend.state().domains.get(String.valueOf(domain));
			ListView rows = list.findViewById(R.id.list_listView);
			// The first row matching the first memo shows the rows came from the backend. This
			// needs each domain to have at least one memo, or get(0) throws.
			until(() -> row(rows, 0, R.id.item_menu_list_content).equals(memos.get(0).memo));
			assertEquals(memos.size(), rows.getAdapter().getCount());
			for (int i = 0; i < memos.size(); i++) {
				assertEquals(Backend.state().navTitle(memos.get(i).nav), row(rows, i, R.id.item_menu_list_center));
				assertEquals(memos.get(i).memo, row(rows, i, R.id.item_menu_list_content));
			}
		}
	}

	/** The link each banner on the pager opens when tapped. */
	private static Set<String> bannerLinks(MenuActivity home) {
		// Only children the pager has already created are clicked, and each click must start a
		// view intent.
		ViewPager pager = home.findViewById(R.id.viewpager);
		Set<String> links = new TreeSet<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			links.add(intent.getDataString());
		}
		return links;
	}

	private static String row(ListView list, int position, int id) {
		// A fresh row is inflated with no view to recycle, so its text comes only from that
		// position's data.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
