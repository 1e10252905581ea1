// Stand-in for the app's backend, which cannot be had: packages, coupons to pick, placing an
// order, the payment provider's charge, and the payment's outcome.
package server;

import server.Backend.Params;
import server.Backend.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.Backend.fail;
import static server.Backend.now;
import static server.Backend.ok;
import static server.Backend.row;

final class OrderApi {

	private OrderApi() {
	}

	static void routes(Map<String, Route> r) {
		r.put("/front.php/setmeal/getSMS", OrderApi::meals);
		r.put("/front.php/order/sytc", OrderApi::birthPackage);
		r.put("/front.php/servant/getCoup", (p, s) -> ok(couponRows(s.usable(p.get("uid"), p.get("nav")), s)));
		r.put("/front.php/servant/orderbuy", OrderApi::buy);
		r.put("/front.php/servant/paySuccess", OrderApi::paid);
		r.put("/pay/index.php", OrderApi::charge);
		r.put("/pay/index.php/charge/index", OrderApi::charge);
		r.put("/yiliao/index.php/pay/pay", OrderApi::charge);
	}

	static List<Object> couponRows(List<State.Coupon> coupons, State s) {
		List<Object> list = new ArrayList<>();
		for (State.Coupon c : coupons) {
			list.add(row("id", c.id, "cptitle", c.cptitle, "money", String.valueOf(c.money), "nav", c.nav,
					"isused", c.used ? "1" : "0", "title", s.navTitle(c.nav)));
		}
		return list;
	}

	/** A provider's packages, each with its items (child). */
	private static Object meals(Params p, State s) {
		State.Provider v = s.provider(p.get("sid"));
		List<Object> list = new ArrayList<>();
		for (State.Meal m : v == null ? List.<State.Meal>of() : v.meals) {
			List<Object> child = new ArrayList<>();
			for (State.Meal c : m.child) child.add(mealRow(c));
			Map<String, Object> row = mealRow(m);
			row.put("type", 2);
			row.put("child", child);
			list.add(row);
		}
		return ok(list);
	}

	private static Map<String, Object> mealRow(State.Meal m) {
		return row("id", m.id, "smtitle", m.title, "smuprice", String.valueOf(m.price), "smunit", m.unit);
	}

	/** Order kind four's provider with its packages: list is one object. */
	private static Object birthPackage(Params p, State s) {
		State.Provider v = s.provider(p.get("sid"));
		if (v == null) return fail(1, "无数据");
		Map<String, Object> details = CatalogueApi.details(v, p.get("uid"), s);
		List<Object> smeal = new ArrayList<>();
		for (State.Meal m : v.meals) {
			smeal.add(row("smid", m.id, "smtitle", m.title, "smunit", m.unit, "smuprice", String.valueOf(m.price)));
		}
		details.put("smeal", smeal);
		return ok(details);
	}

	/**
	 * Places an order for the buyer: it waits for acceptance (status 1), or, when it is to be paid
	 * online (ispayed 0), stays cancelled (status 0) until paySuccess reports the payment.
	 */
	private static Object buy(Params p, State s) {
		State.Account a = s.user(p.get("buyer"));
		State.Provider v = s.provider(p.get("id"));
		State.Care c = s.care(p.get("care"));
		if (a == null || v == null) return fail(1, "下单失败");
		if (c == null || !c.uid.equals(a.uid)) return fail(1, "请选择受益人");
		State.Coupon k = s.coupon(p.get("coupon"));
		if (!p.get("coupon").isEmpty() && !s.usable(a.uid, v.nav).contains(k)) return fail(1, "优惠券不可用");
		State.Order o = new State.Order();
		for (String id : p.get("setmeal").replaceAll("[\\[\\]\" ]|null", "").split(",")) {
			if (id.isEmpty()) continue;
			if (s.meal(v.sid, id) == null) return fail(1, "套餐不存在");
			o.setmeal.add(id);
		}
		if (k != null) k.used = true;
		o.id = s.newId();
		o.uid = a.uid;
		o.sid = v.sid;
		o.nav = v.nav;
		o.smid = p.get("smid");
		o.mcount = p.num("mcount", 1);
		o.stime = p.get("stime");
		o.endtime = p.get("endtime");
		o.totalprice = p.get("totalprice");
		o.coupon = p.get("coupon");
		o.care = c.id;
		o.memo = p.get("memo");
		o.ispayed = p.has("ispayed") ? p.get("ispayed") : "0";
		o.status = "0".equals(o.ispayed) ? "0" : "1";
		o.addtime = now();
		s.orders.add(o);
		return ok(row("oid", o.id));
	}

	/** The outcome of paying: ispayed 1 and status 1 when paid, 0 and 0 when not, 2 and 1 to pay after service. */
	private static Object paid(Params p, State s) {
		State.Order o = s.order(p.get("oid"));
		if (o == null) return fail(1, "无数据");
		o.ispayed = p.get("ispayed");
		o.status = p.get("status");
		return ok(null);
	}

	/** The payment provider's charge object for the posted order number, amount and channel, not yet paid. */
	private static Object charge(Params p, State s) {
		long now = now();
		String channel = p.get("channel");
		return row("id", "ch_" + Long.toHexString(System.nanoTime()), "object", "charge", "created", now,
				"livemode", false, "paid", false, "refunded", false, "app", "app_stand_in", "channel", channel,
				"order_no", p.get("orderNo"), "client_ip", "127.0.0.1", "amount", p.num("amount", 0),
				"amount_settle", p.num("amount", 0), "currency", "cny", "subject", p.get("subject"), "body", p.get("body"),
				"extra", row(), "time_expire", now + 7200, "amount_refunded", 0,
				"credential", row("object", "credential", channel, row()), "metadata", row());
	}
}
