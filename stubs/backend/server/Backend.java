// Stand-in for the app's backend, which cannot be had: a small HTTPS server that answers every
// endpoint the app calls from the state in State.
//
// The app reaches it as its proxy (https.proxyHost=127.0.0.1, https.proxyPort=18731): the port
// takes each CONNECT, whatever host it names, into a tunnel to the TLS server, which routes on the
// path alone. Its key and certificate, for every host the app names, are made by the build
// (build/backend-tls.sh) in target/backend-tls/key.p12, or -Dbackend.keystore. JSON answers are
// always HTTP 200, UTF-8 and never cached; a GET of any other path is an image: an uploaded avatar,
// or a placeholder.
//
// For tests:
//   Backend.start(int port)  starts it, or returns the one running
//   Backend.stop()           stops it
//   Backend.reset()          restores the seeded state
//   Backend.state()          the State: accounts, codes, orders, coupons, cares, comments, feedback
// Standalone: main runs it on the port of args[0], else of -Dbackend.port, else 18731.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Backend {

	/** One endpoint: the reply object (turned into JSON) for the request's parameters. */
	interface Route {
		Object answer(Params p, State s);
	}

	/** The form fields of a request; a missing field reads as "". */
	static final class Params {
		final Map<String, String> map = new HashMap<>();

		String get(String key) {
			return map.getOrDefault(key, "");
		}

		boolean has(String key) {
			return map.containsKey(key);
		}

		int num(String key, int otherwise) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}

		double dec(String key) {
			try {
				return Double.parseDouble(get(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		void parse(String form) {
			if (form == null || form.isEmpty()) return;
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
	}

	/** Rows per page of every paged list. */
	static final int PAGE = 5;
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Map<String, Route> ROUTES = new HashMap<>();
	private static HttpsServer server;
	private static ServerSocket proxy;
	private static ExecutorService pool;
	private static State state;

	static {
		HomeApi.routes(ROUTES);
		AccountApi.routes(ROUTES);
		CatalogueApi.routes(ROUTES);
		OrderApi.routes(ROUTES);
		MyOrdersApi.routes(ROUTES);
		CareApi.routes(ROUTES);
	}

	private Backend() {
	}

	public static synchronized HttpServer start(int port) {
		if (server != null) return server;
		state();
		try {
			server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(tls()));
			proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("backend stand-in: " + e, e);
		}
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.createContext("/", Backend::handle);
		server.start();
		ServerSocket listening = proxy;
		pool.execute(() -> {
			while (!listening.isClosed()) {
				try {
					Socket client = listening.accept();
					pool.execute(() -> tunnel(client));
				} catch (IOException e) {
					// stopped
				}
			}
		});
		return server;
	}

	public static synchronized void stop() {
		if (server == null) return;
		try {
			proxy.close();
		} catch (IOException e) {
			// already closed
		}
		server.stop(0);
		pool.shutdownNow();
		server = null;
	}

	private static SSLContext tls() throws IOException, GeneralSecurityException {
		char[] password = "backend".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend-tls/key.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(managers.getKeyManagers(), null, null);
		return context;
	}

	/** One proxy connection: a CONNECT, answered and then joined to the TLS server until either side closes. */
	private static void tunnel(Socket client) {
		try (Socket c = client; Socket tls = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
			StringBuilder head = new StringBuilder();
			for (int b; !head.toString().endsWith("\r\n\r\n") && (b = c.getInputStream().read()) >= 0;) head.append((char) b);
			boolean connect = head.toString().startsWith("CONNECT ");
			c.getOutputStream().write((connect ? "HTTP/1.1 200 Connection established\r\n\r\n"
					: "HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			if (!connect) return;
			pool.execute(() -> pipe(tls, c));
			pipe(c, tls);
		} catch (IOException e) {
			// the client went away
		}
	}

	/** Copies from one socket to the other until either closes, then closes both. */
	private static void pipe(Socket from, Socket to) {
		try (from; to) {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// closed
		}
	}

	public static synchronized void reset() {
		state = State.seed();
	}

	public static synchronized State state() {
		if (state == null) state = State.seed();
		return state;
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 18731);
		start(port);
		System.out.println("Backend stand-in listening on 127.0.0.1:" + port + "; use it as the HTTPS proxy");
	}

	static Map<String, Object> reply(int code, String message, Object list) {
		Map<String, Object> m = row("code", code, "message", message);
		if (list != null) m.put("list", list);
		return m;
	}

	static Map<String, Object> ok(Object list) {
		return reply(0, "SUCCESS", list);
	}

	static Map<String, Object> fail(int code, String message) {
		return reply(code, message, null);
	}

	/** A JSON object from key, value, key, value, ...; null values are left out of the JSON. */
	static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** The page asked for by "page" or "pageNow", 0-based; none is the first page, past the end is empty. */
	static <T> List<T> page(List<T> all, Params p) {
		int n = p.has("page") ? p.num("page", 0) : p.num("pageNow", 0);
		int from = Math.max(n, 0) * PAGE;
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(from + PAGE, all.size())));
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String first(List<String> list) {
		return list.isEmpty() ? "" : list.get(0);
	}

	private static void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			Route route = ROUTES.get(path);
			State s = state();
			byte[] body;
			String type = "application/json; charset=utf-8";
			if (route == null && !"POST".equals(x.getRequestMethod())) {
				body = AccountApi.avatar(path, s);
				type = body != null && path.endsWith(".jpg") ? "image/jpeg" : "image/png";
				if (body == null) body = placeholder(path);
			} else {
				Params p = new Params();
				p.parse(x.getRequestURI().getRawQuery());
				p.parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				Object answer;
				synchronized (s) {
					try {
						answer = route == null ? fail(1, "无此接口") : route.answer(p, s);
					} catch (RuntimeException e) {
						e.printStackTrace();
						answer = fail(1, "参数错误");
					}
					body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
				}
			}
			x.getResponseHeaders().set("Content-Type", type);
			x.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
		} finally {
			x.close();
		}
	}

	/** A small square of a colour taken from the path. */
	private static byte[] placeholder(String path) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Color colour = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.4f, 0.9f);
		for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) image.setRGB(x, y, colour.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
