// Stand-in for the app's backend, which cannot be had: the providers of each service (nav) with
// their filters and paging, one provider's details, and its comments.
package server;

import server.Backend.Params;
import server.Backend.Route;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static server.Backend.fail;
import static server.Backend.first;
import static server.Backend.ok;
import static server.Backend.page;
import static server.Backend.reply;
import static server.Backend.row;

final class CatalogueApi {

	private CatalogueApi() {
	}

	static void routes(Map<String, Route> r) {
		r.put("/front.php/list/getAgeSec", CatalogueApi::ages);
		r.put("/front.php/list/getAreaSec", (p, s) -> ok(s.areas));
		r.put("/front.php/servant/person", (p, s) -> ok(providers(p, s, true)));
		r.put("/front.php/servant/org", (p, s) -> ok(providers(p, s, false)));
		r.put("/front.php/servant/orderlist", CatalogueApi::orderlist);
		r.put("/front.php/evaluate/selshow", CatalogueApi::comments);
	}

	private static Object ages(Params p, State s) {
		List<Object> list = new ArrayList<>();
		for (State.Age a : s.ages) list.add(row("ageid", a.ageid, "agename", a.agename));
		return ok(list);
	}

	/**
	 * One page of the providers of a nav. Filters: prid 1 price high to low, 0 low to high; ageid an
	 * age section; add an area section; evanum=1 most comments; ecore=1 best rated; gpsx/gpsy
	 * (longitude/latitude) nearest first, with the distance in metres as des.
	 */
	private static List<Object> providers(Params p, State s, boolean person) {
		List<State.Provider> all = new ArrayList<>();
		for (State.Provider v : s.providers) if (v.nav.equals(p.get("nav"))) all.add(v);
		State.Age age = s.age(p.get("ageid"));
		if (p.has("ageid")) all.removeIf(v -> age == null || v.age < age.min || v.age > age.max);
		if (p.has("add")) all.removeIf(v -> !p.get("add").equals(v.area));
		boolean near = p.has("gpsx") && p.has("gpsy");
		double lon = p.dec("gpsx"), lat = p.dec("gpsy");
		Comparator<State.Provider> order = null;
		if (near) order = Comparator.comparingDouble(v -> metres(v, lon, lat));
		else if ("1".equals(p.get("prid"))) order = Comparator.comparingInt(v -> -v.price);
		else if ("0".equals(p.get("prid"))) order = Comparator.comparingInt(v -> v.price);
		else if ("1".equals(p.get("evanum"))) order = Comparator.comparingInt(v -> -s.comments(v.sid).size());
		else if ("1".equals(p.get("ecore"))) order = Comparator.comparingDouble(v -> -s.score(v.sid));
		if (order != null) all.sort(order);
		List<Object> list = new ArrayList<>();
		for (State.Provider v : page(all, p)) {
			String des = near ? String.valueOf(Math.round(metres(v, lon, lat))) : null;
			String evanum = String.valueOf(s.comments(v.sid).size());
			if (person) {
				list.add(row("sid", v.sid, "uname", v.name, "imgsrc", first(v.imgs), "ecore", s.ecore(v.sid),
						"evanum", evanum, "addrc", v.addr, "birthaddr", v.birthaddr, "smuprice", String.valueOf(v.price),
						"des", des, "uage", String.valueOf(v.age), "sbf", v.brief));
			} else {
				list.add(row("sid", v.sid, "unike", v.name, "imgsrc", first(v.imgs), "address", v.addr,
						"des", des, "evanum", evanum, "ecore", s.ecore(v.sid)));
			}
		}
		return list;
	}

	/** Great-circle distance in metres from a longitude and latitude. */
	private static double metres(State.Provider v, double lon, double lat) {
		double dLat = Math.toRadians(v.lat - lat), dLon = Math.toRadians(v.lon - lon);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(v.lat)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static Object orderlist(Params p, State s) {
		State.Provider v = s.provider(p.get("id"));
		return v == null ? fail(1, "无数据") : ok(List.of(details(v, p.get("uid"), s)));
	}

	/** A provider as the order screens read it; count is the user's unused coupons for its nav. */
	static Map<String, Object> details(State.Provider v, String uid, State s) {
		List<Object> imgs = new ArrayList<>();
		for (String i : v.imgs) imgs.add(row("imgsrc", i));
		return row("sid", v.sid, "name", v.name, "nike", v.name, "sertitle", v.title, "serbrief", v.brief,
				"address", v.addr, "imgsrc", imgs, "smid", v.sid, "smunit", v.unit, "price", String.valueOf(v.price),
				"count", String.valueOf(s.usable(uid, v.nav).size()), "phone", v.phone,
				"evanum", String.valueOf(s.comments(v.sid).size()), "ecore", s.ecore(v.sid),
				"worktime", v.worktime, "age", String.valueOf(v.age), "birthaddr", v.birthaddr);
	}

	/** message "error" when the provider has no comments at all; num all comments, isgood the good ones. */
	private static Object comments(Params p, State s) {
		List<State.Comment> all = s.comments(p.get("id"));
		if (all.isEmpty()) return reply(0, "error", null);
		int good = 0;
		for (State.Comment c : all) if (c.isgood == 1) good++;
		List<Object> rows = new ArrayList<>();
		for (State.Comment c : page(all, p)) {
			rows.add(row("content", c.content, "addtime", String.valueOf(c.addtime),
					"score", String.valueOf(c.score), "username", c.username));
		}
		return reply(0, "SUCCESS", row("num", String.valueOf(all.size()), "isgood", String.valueOf(good), "message", rows));
	}
}
