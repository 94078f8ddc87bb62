/*
 * Stand-in for the app's backend (api.rewards.example, the third-party offer feed and the tracking
 * SDK's conversion endpoint), which can't be had here: the state it keeps and the answer to each
 * request, built from that state. Seeded from the JSON files in stubs/backend/data.
 */
package stub.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Users by mobile number and uid, their wallets, installs and network reports, the offer catalogue,
 * operators and plans, invite texts, contests placed by the current time, and tracked conversion
 * events. Each request method takes the query parameters and returns the JSON reply.
 */
public class BackendState {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd MMM yy hh:mm a", Locale.ENGLISH);

	/** A wallet entry or an install: what, how much, when (ms). */
	private static class Entry {
		final String title;
		final double amount;
		final long time;

		Entry(String title, double amount, long time) {
			this.title = title;
			this.amount = amount;
			this.time = time;
		}
	}

	private static class User {
		String uid, mobile, name, token = "";
		double balance;
		final List<Entry> wallet = new ArrayList<Entry>();
		final List<Entry> installs = new ArrayList<Entry>();
		final Set<String> credited = new HashSet<String>();
		final Set<String> packages = new LinkedHashSet<String>();
		final List<Integer> networks = new ArrayList<Integer>();
	}

	private final Map<String, User> byUid = new LinkedHashMap<String, User>();
	private final Map<String, User> byMobile = new HashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<Map<String, String>> conversions = new ArrayList<Map<String, String>>();
	private final Random random = new Random();
	private JSONObject offers, recharge, promo;
	private int pageSize;

	/** Reads the seed files of the given folder. */
	public static BackendState load(Path dir) throws IOException, JSONException {
		BackendState s = new BackendState();
		s.offers = new JSONObject(read(dir, "offers.json"));
		s.recharge = new JSONObject(read(dir, "recharge.json"));
		s.promo = new JSONObject(read(dir, "promo.json"));
		s.pageSize = s.promo.getInt("page_size");
		JSONArray users = new JSONArray(read(dir, "users.json"));
		long now = System.currentTimeMillis();
		for (int i = 0; i < users.length(); i++) {
			JSONObject seed = users.getJSONObject(i);
			User u = s.addUser(seed.getString("uid"), seed.getString("mobile"), seed.getString("name"));
			u.balance = seed.getDouble("balance");
			u.wallet.add(new Entry("Opening balance", u.balance, now));
			JSONArray installs = seed.optJSONArray("installs");
			for (int j = 0; installs != null && j < installs.length(); j++) {
				JSONObject offer = s.offerWhere("id", installs.getJSONObject(j).getString("offer_id"));
				long time = now - installs.getJSONObject(j).getLong("hours_ago") * 3600000L;
				u.installs.add(new Entry(title(offer), payout(offer), time));
				u.credited.add(id(offer));
				u.packages.add(offer.getString("package_name"));
			}
		}
		return s;
	}

	private static String read(Path dir, String name) throws IOException {
		return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
	}

	private User addUser(String uid, String mobile, String name) {
		User u = new User();
		u.uid = uid;
		u.mobile = mobile;
		u.name = name;
		byUid.put(uid, u);
		byMobile.put(mobile, u);
		return u;
	}

	// ---- readers for tests and the log ----

	/** The last one-time code issued for this mobile number and not yet used, or null. */
	public synchronized String codeFor(String mobile) {
		return codes.get(mobile);
	}

	public synchronized String uidOf(String mobile) {
		User u = byMobile.get(mobile);
		return u == null ? null : u.uid;
	}

	public synchronized double balance(String uid) {
		return byUid.get(uid).balance;
	}

	public synchronized List<String> packages(String uid) {
		return new ArrayList<String>(byUid.get(uid).packages);
	}

	public synchronized List<Integer> networkReports(String uid) {
		return new ArrayList<Integer>(byUid.get(uid).networks);
	}

	/** Every tracked conversion, as its query parameters plus the app_key header. */
	public synchronized List<Map<String, String>> conversions() {
		return new ArrayList<Map<String, String>>(conversions);
	}

	// ---- replies ----

	private static JSONObject error(int status, String message) throws JSONException {
		return new JSONObject().put("status", status).put("message", message);
	}

	private static JSONObject ok(User u) throws JSONException {
		return new JSONObject().put("status", 200).put("authtoken", u.token).put("verifystatus", true);
	}

	private static JSONObject unknownUser() throws JSONException {
		return error(401, "Unknown user.");
	}

	private <T> List<T> page(List<T> all, String page) {
		int from = (Integer.parseInt(page) - 1) * pageSize;
		if (from < 0 || from >= all.size()) {
			return Collections.emptyList();
		}
		return all.subList(from, Math.min(all.size(), from + pageSize));
	}

	private static JSONArray array(List<JSONObject> items) {
		JSONArray a = new JSONArray();
		for (JSONObject o : items) {
			a.put(o);
		}
		return a;
	}

	// ---- registration (158, 160) ----

	public synchronized JSONObject sendCode(Map<String, String> q) throws JSONException {
		String mobile = q.get("key1");
		if (mobile == null || !mobile.matches("\\d{10}")) {
			return error(400, "Invalid mobile number.");
		}
		String code = String.valueOf(1000 + random.nextInt(9000));
		codes.put(mobile, code);
		System.out.println("code for " + mobile + ": " + code);
		return new JSONObject().put("status", 200).put("message", "Verification code sent to " + mobile);
	}

	public synchronized JSONObject login(Map<String, String> q) throws JSONException {
		String mobile = q.get("key2");
		String code = codes.get(mobile);
		if (code == null || !code.equals(q.get("key3"))) {
			return error(401, "Wrong verification code.");
		}
		codes.remove(mobile);
		User u = byMobile.get(mobile);
		boolean created = u == null;
		if (created) {
			int next = 1001;
			while (byUid.containsKey(String.valueOf(next))) {
				next++;
			}
			u = addUser(String.valueOf(next), mobile, q.get("key9"));
		}
		u.token = UUID.randomUUID().toString().replace("-", "");
		return ok(u).put("message", "Welcome " + u.name).put("uid", u.uid).put("mobile", mobile).put("new_user", created);
	}

	// ---- wallet (106, 109, 112) ----

	public synchronized JSONObject balance(Map<String, String> q) throws JSONException {
		User u = byUid.get(q.get("key10"));
		return u == null ? unknownUser() : ok(u).put("balance", u.balance);
	}

	public synchronized JSONObject recharge(Map<String, String> q) throws JSONException {
		User u = byUid.get(q.get("key10"));
		if (u == null) {
			return unknownUser();
		}
		int amount = Integer.parseInt(q.get("key1"));
		String mobile = q.get("key2"), operator = q.get("key3");
		if (amount <= 0) {
			return error(400, "Invalid amount.");
		}
		if (mobile == null || !mobile.matches("\\d{10}")) {
			return error(400, "Invalid mobile number.");
		}
		if (operator(operator) == null) {
			return error(400, "Unknown operator.");
		}
		if (amount > u.balance) {
			return error(400, "Insufficient balance.");
		}
		String what = "paytm".equals(operator) ? "Paytm transfer" : "Recharge";
		u.balance -= amount;
		u.wallet.add(new Entry(what + " " + mobile, -amount, System.currentTimeMillis()));
		return ok(u).put("message", what + " of Rs " + amount + " for " + mobile + " is successful.");
	}

	public synchronized JSONObject history(Map<String, String> q) throws JSONException {
		User u = byUid.get(q.get("key10"));
		if (u == null) {
			return unknownUser();
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Entry e : newestFirst(u.wallet)) {
			rows.add(new JSONObject().put("title", e.title).put("amount", e.amount).put("date", format(e.time)));
		}
		return ok(u).put("data", array(page(rows, q.get("key1"))));
	}

	private static List<Entry> newestFirst(List<Entry> entries) {
		List<Entry> sorted = new ArrayList<Entry>(entries);
		Collections.sort(sorted, (a, b) -> Long.compare(b.time, a.time));
		return sorted;
	}

	private static String format(long millis) {
		return TIME.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
	}

	// ---- offers (108, 129, 138, 162, 163) ----

	private static String id(JSONObject offer) {
		return offer.optString("offer_id", offer.optString("id"));
	}

	private static String title(JSONObject offer) {
		return offer.optString("title", offer.optString("name"));
	}

	private static double payout(JSONObject offer) {
		return Double.parseDouble(offer.optString("payout", offer.optString("default_payout")));
	}

	/** The first offer of any list whose id (field "id") or package (field "package") matches. */
	private JSONObject offerWhere(String field, String value) throws JSONException {
		for (String list : new String[] {"own", "click", "third_party", "sdk"}) {
			JSONArray a = offers.getJSONArray(list);
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				String v = "id".equals(field) ? id(o) : o.optString("package_name");
				if (v.equals(value)) {
					return o;
				}
			}
		}
		return null;
	}

	/** 108 (own) and 163 (sdk): a page of the list, less the offers already credited to the user. */
	public synchronized JSONObject offers(String list, Map<String, String> q) throws JSONException {
		User u = byUid.get(q.get("key10"));
		if (u == null) {
			return unknownUser();
		}
		List<JSONObject> open = new ArrayList<JSONObject>();
		JSONArray a = offers.getJSONArray(list);
		for (int i = 0; i < a.length(); i++) {
			if (!u.credited.contains(id(a.getJSONObject(i)))) {
				open.add(a.getJSONObject(i));
			}
		}
		return ok(u).put("offers", array(page(open, q.get("key1"))));
	}

	/** 129: the click offers under one offer (key2), in the offer feed's code/message form. */
	public synchronized JSONObject clickOffers(Map<String, String> q) throws JSONException {
		User u = byUid.get(q.get("key10"));
		if (u == null) {
			return new JSONObject().put("code", "ERROR").put("message", "Unknown user.");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = offers.getJSONArray("click");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("parent").equals(q.get("key2"))) {
				list.add(a.getJSONObject(i));
			}
		}
		return ok(u).put("code", "OK").put("message", "OK").put("offers", array(page(list, q.get("key1"))));
	}

	/** 138: the first front-page offer whose package is not among the installed ones (key1). */
	public synchronized JSONObject firstPageOffer(Map<String, String> q) throws JSONException {
		Set<String> installed = new HashSet<String>();
		Collections.addAll(installed, String.valueOf(q.get("key1")).split(","));
		JSONArray found = new JSONArray();
		JSONArray a = offers.getJSONArray("own");
		for (int i = 0; i < a.length() && found.length() == 0; i++) {
			JSONObject o = a.getJSONObject(i);
			if (o.optBoolean("first_page") && !installed.contains(o.getString("package_name"))) {
				found.put(o);
			}
		}
		return new JSONObject().put("status", 200).put("offers", found);
	}

	/** 162: the third-party feed, paged by "page"; expired offers stay in it, marked. */
	public synchronized JSONObject thirdPartyOffers(Map<String, String> q) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		JSONArray a = offers.getJSONArray("third_party");
		for (int i = 0; i < a.length(); i++) {
			all.add(a.getJSONObject(i));
		}
		return new JSONObject().put("status", 200).put("data", array(page(all, q.get("page"))));
	}

	// ---- packages and network (114, 135, 155) ----

	/** 114: records the packages; each that matches an offer not yet credited credits its payout. */
	public synchronized JSONObject installed(Map<String, String> q) throws JSONException {
		User u = byUid.get(q.get("key10"));
		if (u == null) {
			return unknownUser();
		}
		int credited = 0;
		for (String pkg : q.get("key1").split(",")) {
			if (pkg.isEmpty()) {
				continue;
			}
			u.packages.add(pkg);
			JSONObject offer = offerWhere("package", pkg);
			if (offer != null && u.credited.add(id(offer))) {
				long now = System.currentTimeMillis();
				u.balance += payout(offer);
				u.wallet.add(new Entry("Installed " + title(offer), payout(offer), now));
				u.installs.add(new Entry(title(offer), payout(offer), now));
				credited++;
			}
		}
		return ok(u).put("message", credited + " offer(s) credited.");
	}

	/** 135: "package:seconds" entries; the packages leave the user's installed list. */
	public synchronized JSONObject removed(Map<String, String> q) throws JSONException {
		User u = byUid.get(q.get("key10"));
		if (u == null) {
			return unknownUser();
		}
		for (String entry : q.get("key1").split(",")) {
			u.packages.remove(entry.split(":")[0]);
		}
		return ok(u).put("message", "Removal recorded.");
	}

	public synchronized JSONObject network(Map<String, String> q) throws JSONException {
		User u = byUid.get(q.get("key10"));
		if (u == null) {
			return unknownUser();
		}
		u.networks.add(Integer.valueOf(q.get("key1")));
		return ok(u).put("message", "Network recorded.");
	}

	/** 121: the user's installs, newest first; key1 1 = today, 2 = all time. */
	public synchronized JSONObject downloads(Map<String, String> q) throws JSONException {
		User u = byUid.get(q.get("key10"));
		if (u == null) {
			return unknownUser();
		}
		String tab = q.get("key1");
		if (!"1".equals(tab) && !"2".equals(tab)) {
			return error(400, "Unknown tab.");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Entry e : newestFirst(u.installs)) {
			LocalDate day = Instant.ofEpochMilli(e.time).atZone(ZoneId.systemDefault()).toLocalDate();
			if ("2".equals(tab) || day.equals(LocalDate.now())) {
				rows.add(new JSONObject().put("app_name", e.title).put("time", format(e.time)));
			}
		}
		return ok(u).put("data", array(page(rows, q.get("key2"))));
	}

	// ---- recharge data (110, 111, 117) ----

	/** The operator entry of any list whose value (operator_val) is the given one. */
	private JSONObject operator(String value) throws JSONException {
		for (String list : new String[] {"prepaid", "postpaid", "wallets"}) {
			JSONArray a = recharge.getJSONArray(list);
			for (int i = 0; i < a.length(); i++) {
				if (a.getJSONObject(i).getString("operator_val").equals(value)) {
					return a.getJSONObject(i);
				}
			}
		}
		return null;
	}

	public synchronized JSONObject operators(String list, Map<String, String> q) throws JSONException {
		User u = byUid.get(q.get("key10"));
		if (u == null) {
			return unknownUser();
		}
		JSONArray out = new JSONArray();
		JSONArray a = recharge.getJSONArray(list);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			out.put(new JSONObject().put("operator_key", o.getString("operator_key")).put("operator_val", o.getString("operator_val")));
		}
		return ok(u).put("data", out);
	}

	/** 117: the operator of the number (key1) for prepaid 0 / postpaid 1 (key2), and plans of type key3. */
	public synchronized JSONObject operatorFromNumber(Map<String, String> q) throws JSONException {
		User u = byUid.get(q.get("key10"));
		if (u == null) {
			return unknownUser();
		}
		JSONObject reply = ok(u);
		JSONArray a = recharge.getJSONArray("1".equals(q.get("key2")) ? "postpaid" : "prepaid");
		for (int i = 0; i < a.length(); i++) {
			JSONArray prefixes = a.getJSONObject(i).getJSONArray("prefixes");
			for (int j = 0; j < prefixes.length(); j++) {
				if (q.get("key1").startsWith(prefixes.getString(j))) {
					reply.put("operator_key", a.getJSONObject(i).getString("operator_key"))
							.put("operator_val", a.getJSONObject(i).getString("operator_val"));
				}
			}
		}
		JSONArray plans = recharge.getJSONObject("plans").optJSONArray(q.get("key3"));
		return reply.put("plan", plans == null ? new JSONArray() : plans);
	}

	// ---- invite (116, 127) ----

	/** The invite texts for this user; label = the offer wall header's texts (127). */
	public synchronized JSONObject invite(Map<String, String> q, boolean label) throws JSONException {
		User u = byUid.get(q.get("key10"));
		if (u == null) {
			return unknownUser();
		}
		JSONObject t = promo.getJSONObject("invite");
		String code = "FT" + u.uid;
		return ok(u).put("invite_id", code)
				.put("personal_link", t.getString("link").replace("{code}", code))
				.put("invite_title", t.getString("title"))
				.put("invite_text", t.getString(label ? "label_text" : "text").replace("{code}", code))
				.put("invite_btn_text", t.getString(label ? "label_button" : "button"))
				.put("share_text", t.getString("share_text").replace("{code}", code));
	}

	// ---- contests (123, 124, 125, 126): hourly or daily windows of local time ----

	private static ChronoUnit unit(boolean daily) {
		return daily ? ChronoUnit.DAYS : ChronoUnit.HOURS;
	}

	private static ZonedDateTime windowOf(long millis, boolean daily) {
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).truncatedTo(unit(daily));
	}

	private static int installsIn(User u, long from, long to) {
		int n = 0;
		for (Entry e : u.installs) {
			if (e.time >= from && e.time < to) {
				n++;
			}
		}
		return n;
	}

	/** One contest window as the user stands in it: rank by installs among all users. */
	private JSONObject contest(User u, ZonedDateTime start, boolean daily) throws JSONException {
		JSONObject kind = promo.getJSONObject("contests").getJSONObject(daily ? "daily" : "hourly");
		long from = start.toInstant().toEpochMilli(), to = start.plus(1, unit(daily)).toInstant().toEpochMilli();
		long now = System.currentTimeMillis();
		int mine = installsIn(u, from, to), rank = 1;
		for (User other : byUid.values()) {
			if (installsIn(other, from, to) > mine) {
				rank++;
			}
		}
		String status = now < from ? "Upcoming" : now < to ? "Ongoing"
				: mine > 0 && rank <= kind.getInt("winners") ? "Won " + kind.getString("reward") : "Ended";
		return new JSONObject().put("id", String.valueOf(from / 1000)).put("msg", kind.getString("msg"))
				.put("start", from / 1000).put("end", to / 1000).put("reward", kind.getString("reward"))
				.put("top", "Top " + kind.getInt("winners")).put("status", status)
				.put("rank", mine > 0 ? String.valueOf(rank) : "-").put("install", mine)
				.put("refresh", "Ongoing".equals(status));
	}

	/** 123 (the current window) and 124 (the window whose id, its start in seconds, is key1). */
	public synchronized JSONObject contest(Map<String, String> q, boolean daily, boolean byId) throws JSONException {
		User u = byUid.get(q.get("key10"));
		if (u == null) {
			return unknownUser();
		}
		ZonedDateTime start = windowOf(System.currentTimeMillis(), daily);
		if (byId) {
			if (!q.get("key1").matches("\\d+")) {
				return error(404, "Unknown contest.");
			}
			start = Instant.ofEpochSecond(Long.parseLong(q.get("key1"))).atZone(ZoneId.systemDefault());
			if (!start.equals(start.truncatedTo(unit(daily)))) {
				return error(404, "Unknown contest.");
			}
		}
		return ok(u).put("contest", contest(u, start, daily));
	}

	/** 125: the announced windows after the current one. */
	public synchronized JSONObject nextContests(Map<String, String> q, boolean daily) throws JSONException {
		User u = byUid.get(q.get("key10"));
		if (u == null) {
			return unknownUser();
		}
		int announced = promo.getJSONObject("contests").getJSONObject(daily ? "daily" : "hourly").getInt("announced");
		ZonedDateTime current = windowOf(System.currentTimeMillis(), daily);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 1; i <= announced; i++) {
			rows.add(contest(u, current.plus(i, unit(daily)), daily));
		}
		return ok(u).put("data", array(page(rows, q.get("key1"))));
	}

	/** 126: the ended windows in which the user installed something, newest first. */
	public synchronized JSONObject prevContests(Map<String, String> q, boolean daily) throws JSONException {
		User u = byUid.get(q.get("key10"));
		if (u == null) {
			return unknownUser();
		}
		ZonedDateTime current = windowOf(System.currentTimeMillis(), daily);
		TreeSet<ZonedDateTime> windows = new TreeSet<ZonedDateTime>(Collections.reverseOrder());
		for (Entry e : u.installs) {
			ZonedDateTime w = windowOf(e.time, daily);
			if (w.isBefore(current)) {
				windows.add(w);
			}
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (ZonedDateTime w : windows) {
			rows.add(contest(u, w, daily));
		}
		return ok(u).put("data", array(page(rows, q.get("key1"))));
	}

	// ---- tracking SDK conversions ----

	/** Records the event; null (a 400 reply) when it names none. */
	public synchronized JSONObject conversion(Map<String, String> q, String appKey) throws JSONException {
		String event = q.get("event_id");
		if (event == null || event.isEmpty()) {
			return null;
		}
		Map<String, String> recorded = new LinkedHashMap<String, String>(q);
		recorded.put("app_key", appKey);
		conversions.add(recorded);
		return new JSONObject().put("status", 200).put("event_id", event);
	}
}
