// Stand-in for the app's backend, which cannot be had: the user's care recipients, coupons and
// feedback.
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

final class CareApi {

	private CareApi() {
	}

	static void routes(Map<String, Route> r) {
		r.put("/front.php/user/myconcern", CareApi::cares);
		r.put("/front.php/user/addCare", (p, s) -> save(p, s, null));
		r.put("/front.php/user/recare", (p, s) -> save(p, s, s.care(p.get("cid"))));
		r.put("/front.php/user/mycoupons", CareApi::coupons);
		r.put("/front.php/user/feekback", CareApi::feedback);
	}

	private static Object cares(Params p, State s) {
		List<Object> list = new ArrayList<>();
		for (State.Care c : s.cares) {
			if (!c.uid.equals(p.get("uid"))) continue;
			list.add(row("id", c.id, "concername", c.concername, "concernnike", c.concernnike, "sex", c.sex,
					"age", c.age, "height", c.height, "address", c.address, "telphone", c.telphone,
					"imgsrc", c.imgsrc, "profile", ""));
		}
		return ok(list);
	}

	/**
	 * Adds a care recipient for uid (address), or edits the one of cid (addr). cname is the name,
	 * cnike the nickname; sex comes as 男 or 女 and is kept as "1" or "2".
	 */
	private static Object save(Params p, State s, State.Care c) {
		if (c == null) {
			if (p.has("cid")) return fail(1, "受益人不存在");
			if (s.user(p.get("uid")) == null) return fail(1, "用户不存在");
			c = new State.Care();
			c.id = s.newId();
			c.uid = p.get("uid");
			c.address = p.get("address");
			s.cares.add(c);
		} else {
			c.address = p.get("addr");
		}
		String sex = p.get("sex");
		c.sex = "女".equals(sex) || "2".equals(sex) ? "2" : "1";
		c.concername = p.get("cname");
		c.concernnike = p.get("cnike");
		c.age = p.get("age");
		c.height = p.get("height");
		c.telphone = p.get("telphone");
		return ok(null);
	}

	private static Object coupons(Params p, State s) {
		List<State.Coupon> list = new ArrayList<>();
		for (State.Coupon c : s.coupons) if (c.uid.equals(p.get("uid"))) list.add(c);
		return ok(OrderApi.couponRows(list, s));
	}

	private static Object feedback(Params p, State s) {
		State.Feedback f = new State.Feedback();
		f.uid = p.get("uid");
		f.content = p.get("content");
		f.addtime = now();
		s.feedback.add(f);
		return ok(null);
	}
}
