/*
 * Stand-in for the app's backend servers (api.rewards.example, the third-party offer feed and the
 * tracking SDK's conversion endpoint), which can't be had here: a small HTTP server on loopback
 * answering from BackendState. The app reaches it through the JVM's standard HTTP proxy setting.
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Start with {@link #start()}: it serves on a free loopback port, sets http.proxyHost/http.proxyPort
 * so the app's plain-HTTP requests reach it with their own Host and path, and points the tracking
 * SDK's Config.baseUrl at a plain-HTTP address that goes the same way. Seed data is read from the
 * folder in the system property backend.data (default stubs/backend/data).
 */
public class BackendServer {

	private final HttpServer http;
	private final BackendState state;

	private BackendServer(HttpServer http, BackendState state) {
		this.http = http;
		this.state = state;
	}

	public static BackendServer start() throws IOException {
		BackendState state;
		try {
			state = BackendState.load(Paths.get(System.getProperty("backend.data", "stubs/backend/data")));
		} catch (JSONException e) {
			throw new IOException("Bad seed data: " + e.getMessage(), e);
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final BackendServer server = new BackendServer(http, state);
		http.createContext("/", server::handle);
		http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			Field baseUrl = Class.forName("co.dradavik.Config").getField("baseUrl");
			baseUrl.setAccessible(true);
			baseUrl.set(null, "http://attribution.tracker.example/conversion?");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public BackendState state() {
		return state;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("backend stand-in listening on 127.0.0.1:" + start().port());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		int code = 200;
		byte[] body = new byte[0];
		try {
			JSONObject reply = route(path, q, exchange.getRequestHeaders().getFirst("app_key"));
			if (reply == null) {
				code = path.equals("/conversion") ? 400 : 404;
			} else {
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (JSONException e) {
			code = 500;
		}
		System.out.println(exchange.getRequestMethod() + " " + path + " -> " + code);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	/** The reply for a path, or null for a path that the app never calls. */
	private JSONObject route(String path, Map<String, String> q, String appKey) throws JSONException {
		boolean daily = path.endsWith("d");
		switch (path) {
			case "/v1/method2code": return state.sendCode(q);
			case "/v1/method2c": return state.login(q);
			case "/v1/method5": return state.balance(q);
			case "/v1/method6v2": return state.offers("own", q);
			case "/v1/method6v3live": return state.offers("sdk", q);
			case "/v1/method6v2click": return state.clickOffers(q);
			case "/front_page_offer": return state.firstPageOffer(q);
			case "/v1/method7": return state.history(q);
			case "/v1/method9": return state.recharge(q);
			case "/v1/method10": return state.operators("prepaid", q);
			case "/v1/method11": return state.operators("postpaid", q);
			case "/v1/method19": return state.installed(q);
			case "/v1/method49": return state.removed(q);
			case "/v1/method60": return state.network(q);
			case "/v1/method25": return state.operatorFromNumber(q);
			case "/v1/method26": return state.invite(q, false);
			case "/v1/method45": return state.invite(q, true);
			case "/v1/method37": return state.downloads(q);
			case "/v1/method39": case "/v1/method39d": return state.contest(q, daily, false);
			case "/v1/method40": case "/v1/method40d": return state.contest(q, daily, true);
			case "/v1/method41": case "/v1/method41d": return state.nextContests(q, daily);
			case "/v1/method43": case "/v1/method43d": return state.prevContests(q, daily);
			case "/conversion": return state.conversion(q, appKey);
			default: return path.endsWith("/fetch_campaigns") ? state.thirdPartyOffers(q) : null;
		}
	}
}
