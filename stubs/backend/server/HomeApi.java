// Stand-in for the app's backend, which cannot be had: the home page's banners, cities and the
// introductions of the three service domains.
package server;

import server.Backend.Params;
import server.Backend.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.Backend.fail;
import static server.Backend.ok;
import static server.Backend.row;

final class HomeApi {

	private HomeApi() {
	}

	static void routes(Map<String, Route> r) {
		r.put("/front.php/nav/banner", (p, s) -> ok(s.banners));
		r.put("/front.php/nav/indexOri", (p, s) -> ok(s.cities));
		r.put("/front.php/nav/getNavById", HomeApi::memos);
	}

	/** The rows of MenuListActivity for domain nav 1, 2 or 3, in the order the screen shows them. */
	private static Object memos(Params p, State s) {
		List<State.Memo> memos = s.domains.get(p.get("nav"));
		if (memos == null) return fail(1, "无数据");
		List<Object> list = new ArrayList<>();
		for (State.Memo m : memos) list.add(row("title", s.navTitle(m.nav), "memo", m.memo, "nav", m.nav));
		return ok(list);
	}
}
