// Stand-in for the app's servers: the hairstyle API (/hairstyle/index.php), the shop API
// (/gm/index.php), the goods item page (/goto/item.php), the partner ad feed, the push-token sink
// and the pictures they name. A JDK HttpServer that the app reaches as its HTTP proxy
// (http.proxyHost/http.proxyPort), so it routes on the full URL of each request line. Its state
// lives in memory, seeded from seed.json beside it; every reply is computed from that state.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HairServer {

	/** A route answers a JSONObject (JSON), a String (HTML) or byte[] (a file). */
	public interface Route {
		Object handle(Request r) throws Exception;
	}

	public final Store store;
	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<>();

	public HairServer(File seedDir, int port) throws Exception {
		store = new Store(seedDir);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		LibraryRoutes.register(this);
		FeedRoutes.register(this);
		AccountShopRoutes.register(this);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * Keys: "a=X&b=Y" on /hairstyle/index.php ("a=zhuanti" has no b), "api=X" on /gm/index.php,
	 * and a plain path for everything else.
	 */
	public void route(String key, Route route) {
		routes.put(key, route);
	}

	private void serve(HttpExchange ex) {
		try {
			Request r = new Request(ex);
			String key;
			if (r.path.endsWith("/hairstyle/index.php"))
				key = "a=" + r.p("a") + (r.has("b") ? "&b=" + r.p("b") : "");
			else if (r.path.endsWith("/gm/index.php"))
				key = "api=" + r.p("api");
			else
				key = r.path;
			Route route = routes.get(key);
			Object reply;
			int status = 200;
			if (route != null)
				reply = route.handle(r);
			else if (r.path.startsWith("/img/"))
				reply = store.picture(r.path.substring(5));
			else
				reply = null;
			if (reply == null) {
				status = 404;
				reply = new JSONObject().put("msg", "0").put("info", "not found");
			}
			String type = reply instanceof JSONObject ? "application/json; charset=utf-8"
					: reply instanceof String ? "text/html; charset=utf-8"
					: r.path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
			byte[] body = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	public static JSONObject ok(String info) throws Exception {
		return new JSONObject().put("msg", "1").put("info", info);
	}

	public static JSONObject fail(String info) throws Exception {
		return new JSONObject().put("msg", "0").put("info", info);
	}

	/** A UTF-8 HTML page with this title and body. */
	public static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	/** Page `page` (from 1) of `limit` items. */
	public static <T> List<T> page(List<T> list, int page, int limit) {
		int from = Math.max(0, (page - 1) * limit);
		return from >= list.size() ? new ArrayList<T>() : new ArrayList<T>(list.subList(from, Math.min(list.size(), from + limit)));
	}

	/** One request: query and form fields merged (the body wins), uploaded files by field name. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();

		Request(HttpExchange ex) throws Exception {
			URI uri = ex.getRequestURI();
			path = uri.getRawPath();
			parseForm(uri.getRawQuery());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			in.transferTo(out);
			byte[] body = out.toByteArray();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			else if (body.length > 0)
				parseForm(new String(body, StandardCharsets.UTF_8));
		}

		private void parseForm(String form) {
			if (form == null)
				return;
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0)
					continue;
				String head = part.substring(0, split);
				String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
				if (!name.find())
					continue;
				if (head.contains("filename="))
					files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
				else
					params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}

		public boolean has(String key) {
			return params.containsKey(key);
		}

		/** The field, "" when absent. */
		public String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		public int i(String key, int def) {
			try {
				return Integer.parseInt(p(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public int page() {
			return Math.max(1, i("page", 1));
		}

		public int limit(int def) {
			return Math.max(1, i("limit", def));
		}

		/** The acting user: userID_ of appCookie; "" when nobody is signed in ("0" counts as nobody). */
		public String uid() {
			for (String token : p("appCookie").trim().split("\\s+")) {
				if (token.startsWith("userID_")) {
					String uid = token.substring(7);
					return uid.equals("0") ? "" : uid;
				}
			}
			return "";
		}

		/** A value from appCookie, e.g. cookie("platform"). */
		public String cookie(String name) {
			for (String token : p("appCookie").trim().split("\\s+"))
				if (token.startsWith(name + "_"))
					return token.substring(name.length() + 1);
			return "";
		}
	}

	/** Starts the server by hand: java stubserver.HairServer [port]; point http.proxyHost/Port at it. */
	public static void main(String[] args) throws Exception {
		HairServer server = new HairServer(new File("stubs/server"), args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("hairshow stand-in server on 127.0.0.1:" + server.port());
	}
}
