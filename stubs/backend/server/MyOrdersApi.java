// Stand-in for the app's backend, which cannot be had: the user's orders, the unrated ones, an
// order's details, cancelling, confirming, deleting and rating an order.
package server;

import server.Backend.Params;
import server.Backend.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.Backend.fail;
import static server.Backend.first;
import static server.Backend.now;
import static server.Backend.ok;
import static server.Backend.page;
import static server.Backend.reply;
import static server.Backend.row;

final class MyOrdersApi {

	private MyOrdersApi() {
	}

	static void routes(Map<String, Route> r) {
		r.put("/front.php/user/myorders", (p, s) -> ok(rows(p, s, false)));
		r.put("/front.php/user/myunevalorders", (p, s) -> ok(rows(p, s, true)));
		r.put("/front.php/old/dat", MyOrdersApi::details);
		r.put("/front.php/old/calloff", (p, s) -> change(s.order(p.get("id")), "1", "0", "订单不能取消"));
		r.put("/front.php/servant/orderSuccess", (p, s) -> change(s.order(p.get("oid")), "2", "3", "订单不能完成"));
		r.put("/front.php/order/delOrder", MyOrdersApi::delete);
		r.put("/servant.php/user/publish", MyOrdersApi::publish);
	}

	/** A page of the user's orders, newest first; unrated: the done ones not yet rated. */
	private static List<Object> rows(Params p, State s, boolean unrated) {
		List<State.Order> all = new ArrayList<>();
		for (State.Order o : s.orders) {
			if (o.uid.equals(p.get("uid")) && !o.deleted && (!unrated || "3".equals(o.status) && !o.rated)) all.add(0, o);
		}
		List<Object> list = new ArrayList<>();
		for (State.Order o : page(all, p)) {
			State.Provider v = s.provider(o.sid);
			list.add(row("id", o.id, "sid", o.sid, "stime", o.stime, "etime", o.endtime, "imgsrc", first(v.imgs),
					"snike", v.name, "sname", v.name, "servant", v.name, "status", o.status, "stype", o.nav,
					"mcount", String.valueOf(o.mcount), "smunit", unit(o, s), "sprice", String.valueOf(price(o, s)),
					"tprice", o.totalprice));
		}
		return list;
	}

	/** Unit price: the chosen packages and items together, else the provider's own price. */
	private static int price(State.Order o, State s) {
		int sum = 0;
		for (String id : o.setmeal) sum += s.meal(o.sid, id).price;
		return o.setmeal.isEmpty() ? s.provider(o.sid).price : sum;
	}

	private static String unit(State.Order o, State s) {
		return o.setmeal.isEmpty() ? s.provider(o.sid).unit : s.meal(o.sid, o.setmeal.get(0)).unit;
	}

	private static Object details(Params p, State s) {
		State.Order o = s.order(p.get("oid"));
		if (o == null) return fail(1, "无数据");
		State.Provider v = s.provider(o.sid);
		State.Care c = s.care(o.care);
		List<Object> setmeal = new ArrayList<>();
		for (String id : o.setmeal) {
			State.Meal m = s.meal(o.sid, id);
			setmeal.add(row("smtitle", m.title, "smunit", m.unit, "smuprice", String.valueOf(m.price)));
		}
		return ok(row("id", o.id, "title", s.navTitle(o.nav), "sname", v.name, "snike", v.name, "sbf", v.brief,
				"saddress", v.addr, "imgsrc", first(v.imgs), "smuprice", String.valueOf(price(o, s)),
				"mealcount", String.valueOf(o.mcount), "setmeal", setmeal, "totalprice", o.totalprice,
				"addtime", String.valueOf(o.addtime), "stime", o.stime, "endtime", o.endtime, "memo", o.memo,
				"status", o.status, "ispayed", o.ispayed, "cname", c.concername, "cnike", c.concernnike,
				"cage", c.age, "cheight", c.height, "address", c.address, "photo", c.imgsrc));
	}

	/**
	 * Cancel (status 1 to 0, only when paying after service) or confirm (status 2 to 3). The app
	 * takes the word "message" as success.
	 */
	private static Object change(State.Order o, String from, String to, String refusal) {
		if (o == null || !from.equals(o.status) || "1".equals(from) && !"2".equals(o.ispayed)) return fail(1, refusal);
		o.status = to;
		return reply(0, "message", null);
	}

	private static Object delete(Params p, State s) {
		State.Order o = s.order(p.get("oid"));
		if (o == null || o.deleted) return fail(1, "订单不存在");
		o.deleted = true;
		return ok(null);
	}

	/** A comment on the order's provider from its buyer (id); the order leaves the unrated list. */
	private static Object publish(Params p, State s) {
		State.Order o = s.order(p.get("eid"));
		State.Account a = s.user(p.get("id"));
		if (o == null || a == null || !o.uid.equals(a.uid)) return fail(1, "订单不存在");
		if (o.rated) return fail(1, "该订单已评价");
		if (p.get("content").isBlank()) return fail(1, "评价内容不能为空");
		State.Comment c = new State.Comment();
		c.sid = o.sid;
		c.uid = a.uid;
		c.oid = o.id;
		c.username = a.name.isEmpty() ? a.phone.replaceAll("(\\d{3})\\d{4}(\\d*)", "$1****$2") : a.name;
		c.content = p.get("content");
		c.score = Math.max(0, Math.min(5, p.num("score", 5)));
		c.isgood = p.num("isgood", c.score == 5 ? 1 : c.score > 1 ? 2 : 0);
		c.addtime = now();
		s.comments.add(c);
		o.rated = true;
		return ok(null);
	}
}
