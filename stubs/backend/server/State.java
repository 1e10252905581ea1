// Stand-in for the app's backend, which cannot be had: the data it keeps in memory.
// What an operator would have entered comes from seed.json; the rest is made by the requests.
package server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class State {

	public static class Account {
		public String uid, phone, password, name = "", imgsrc = "";
	}

	/** A care recipient: concername is the person's name, concernnike the nickname, sex "1" man or "2" woman. */
	public static class Care {
		public String id, uid, concername, concernnike, sex, age, height, address, telphone, imgsrc = "";
	}

	public static class Coupon {
		public String id, uid, nav, cptitle;
		public int money;
		public boolean used;
	}

	/** An organisation or a person offering the service of one nav. */
	public static class Provider {
		public String sid, nav, name, title, brief, addr, area, phone, unit, birthaddr, worktime;
		public int age, price;
		public double lon, lat;
		public List<String> imgs = new ArrayList<>();
		public List<Meal> meals = new ArrayList<>();
	}

	/** A package (setmeal) of a provider, or one of its items (child). */
	public static class Meal {
		public String id, title, unit;
		public int price;
		public List<Meal> child = new ArrayList<>();
	}

	/** isgood: 1 good, 2 medium, 0 bad, as the app sends it. */
	public static class Comment {
		public String sid, uid, oid, username, content;
		public int score, isgood;
		public long addtime;
	}

	/** status: 0 cancelled, 1 waiting, 2 accepted, 3 done; ispayed: 1 paid online, 2 pay after service, 0 not paid. */
	public static class Order {
		public String id, uid, sid, nav, smid, stime, endtime, totalprice, coupon, care, memo, ispayed, status;
		public List<String> setmeal = new ArrayList<>();
		public int mcount;
		public long addtime;
		public boolean rated, deleted;
	}

	public static class Feedback {
		public String uid, content;
		public long addtime;
	}

	public static class Age {
		public String ageid, agename;
		public int min, max;
	}

	public static class Memo {
		public String nav, memo;
	}

	public Map<String, String> navs = new HashMap<>();
	public Map<String, List<Memo>> domains = new HashMap<>();
	public List<Map<String, String>> cities = new ArrayList<>();
	public List<Map<String, String>> banners = new ArrayList<>();
	public List<Map<String, String>> areas = new ArrayList<>();
	public List<Age> ages = new ArrayList<>();
	public List<Provider> providers = new ArrayList<>();
	public List<Account> accounts = new ArrayList<>();
	public List<Care> cares = new ArrayList<>();
	public List<Coupon> coupons = new ArrayList<>();
	public List<Comment> comments = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	public List<Feedback> feedback = new ArrayList<>();
	/** Last SMS code sent to each phone. */
	public Map<String, String> codes = new HashMap<>();
	/** Uploaded avatars by their image path. */
	public Map<String, byte[]> avatars = new HashMap<>();
	public int lastId = 1000;

	public static State seed() {
		try (Reader in = new InputStreamReader(State.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, State.class);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read seed.json", e);
		}
	}

	public synchronized String newId() {
		return String.valueOf(++lastId);
	}

	public synchronized Account account(String phone) {
		for (Account a : accounts) if (a.phone.equals(phone)) return a;
		return null;
	}

	public synchronized Account user(String uid) {
		for (Account a : accounts) if (a.uid.equals(uid)) return a;
		return null;
	}

	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public synchronized Order order(String id) {
		for (Order o : orders) if (o.id.equals(id)) return o;
		return null;
	}

	/** The app has no provider side: a test accepts an order with setStatus(oid, "2"). */
	public synchronized void setStatus(String oid, String status) {
		order(oid).status = status;
	}

	public synchronized Provider provider(String sid) {
		for (Provider v : providers) if (v.sid.equals(sid)) return v;
		return null;
	}

	public synchronized Care care(String id) {
		for (Care c : cares) if (c.id.equals(id)) return c;
		return null;
	}

	public synchronized Coupon coupon(String id) {
		for (Coupon c : coupons) if (c.id.equals(id)) return c;
		return null;
	}

	/** A user's unused coupons for a nav. */
	public synchronized List<Coupon> usable(String uid, String nav) {
		List<Coupon> list = new ArrayList<>();
		for (Coupon c : coupons) if (c.uid.equals(uid) && c.nav.equals(nav) && !c.used) list.add(c);
		return list;
	}

	public synchronized Age age(String ageid) {
		for (Age a : ages) if (a.ageid.equals(ageid)) return a;
		return null;
	}

	/** A package or an item of a provider. */
	public synchronized Meal meal(String sid, String id) {
		Provider v = provider(sid);
		for (Meal m : v == null ? List.<Meal>of() : v.meals) {
			if (m.id.equals(id)) return m;
			for (Meal c : m.child) if (c.id.equals(id)) return c;
		}
		return null;
	}

	public String navTitle(String nav) {
		return navs.getOrDefault(nav, "");
	}

	/** A provider's comments, newest first. */
	public synchronized List<Comment> comments(String sid) {
		List<Comment> list = new ArrayList<>();
		for (Comment c : comments) if (c.sid.equals(sid)) list.add(0, c);
		list.sort((a, b) -> Long.compare(b.addtime, a.addtime));
		return list;
	}

	/** Average score of a provider's comments, 0 without comments. */
	public synchronized double score(String sid) {
		List<Comment> list = comments(sid);
		double sum = 0;
		for (Comment c : list) sum += c.score;
		return list.isEmpty() ? 0 : sum / list.size();
	}

	public String ecore(String sid) {
		return String.format(Locale.ROOT, "%.1f", score(sid));
	}
}
