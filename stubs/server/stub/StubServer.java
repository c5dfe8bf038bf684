/*
 * Stand-in for the app's back ends (home server, community server, ad server, picture and update
 * hosts). It is not the real platform: one small JDK HTTP server on port 80 of the address that
 * stubs/hosts gives the app's host names, state in memory, seeded from seed.json beside this file;
 * every action reads or changes that state and answers in the JSON shape its calling screen
 * parses. Tests and the README's start command start it in-process.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	/** One request: its path, decoded query parameters and raw body. */
	public static class Req {
		public String path;
		public final Map<String, String> q = new HashMap<String, String>();
		public byte[] body;

		public String p(String name) {
			String v = q.get(name);
			return v == null ? "" : v;
		}
	}

	public interface Action {
		Object handle(Req r) throws Exception;
	}

	static final Map<String, Action> actions = new HashMap<String, Action>();
	/** Files served by path (pictures, uploads, the update file). */
	public static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The state: the seed file's sections, changed by the actions. */
	public static JSONObject data;
	private static HttpServer server;

	public static void on(String action, Action a) {
		actions.put(action, a);
	}

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		reset();
		// Bound where the hosts file points the app's host names.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("server.example"), 80), 50);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", StubServer::serve);
		server.start();
	}

	/** Back to the seed state. */
	public static synchronized void reset() {
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("stubs/server/seed.json", e);
		}
		actions.clear();
		files.clear();
		AccountActions.register();
		HomeActions.register();
		RegionActions.register();
		MainActions.register();
		AdActions.register();
		ControlActions.register();
		SceneActions.register();
		ThermostatActions.register();
		HostActions.register();
		CommunityActions.register();
		PersonActions.register();
	}

	private static void serve(HttpExchange ex) throws IOException {
		byte[] out;
		int status = 200;
		String type = "application/json;charset=UTF-8";
		try {
			Req r = new Req();
			r.path = ex.getRequestURI().getPath();
			parse(ex.getRequestURI().getRawQuery(), r.q);
			r.body = readAll(ex.getRequestBody());
			String name = r.path.substring(r.path.lastIndexOf('/') + 1);
			Object answer = null;
			if (name.endsWith(".action")) {
				Action a = actions.get(name.substring(0, name.length() - ".action".length()));
				if (a != null) {
					synchronized (StubServer.class) {
						answer = a.handle(r);
					}
				}
			} else {
				answer = files.get(r.path);
				type = "application/octet-stream";
			}
			if (answer == null) {
				status = 404;
				out = new byte[0];
			} else if (answer instanceof byte[]) {
				out = (byte[]) answer;
			} else {
				out = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void parse(String raw, Map<String, String> q) {
		if (raw == null)
			return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	// ---- helpers for the actions ----

	public static JSONArray list(String section) throws JSONException {
		return data.getJSONArray(section);
	}

	/** The first object of a section whose field equals value, or null. */
	public static JSONObject find(String section, String field, String value) throws JSONException {
		JSONArray a = list(section);
		for (int i = 0; i < a.length(); i++) {
			if (value.equals(a.getJSONObject(i).optString(field)))
				return a.getJSONObject(i);
		}
		return null;
	}

	/** The objects of a section whose field equals value. */
	public static JSONArray where(String section, String field, String value) throws JSONException {
		JSONArray a = list(section), out = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			if (value.equals(a.getJSONObject(i).optString(field)))
				out.put(a.getJSONObject(i));
		}
		return out;
	}

	public static void remove(String section, JSONObject o) throws JSONException {
		JSONArray a = list(section);
		for (int i = 0; i < a.length(); i++) {
			if (a.get(i) == o) {
				a.remove(i);
				return;
			}
		}
	}

	/** The next free numeric id of a section's field. */
	public static String nextId(String section, String field) throws JSONException {
		JSONArray a = list(section);
		int max = 0;
		for (int i = 0; i < a.length(); i++) {
			try {
				max = Math.max(max, Integer.parseInt(a.getJSONObject(i).optString(field)));
			} catch (NumberFormatException e) {
				// not numeric
			}
		}
		return String.valueOf(max + 1);
	}

	public static JSONObject status(boolean ok) throws JSONException {
		return new JSONObject().put("status", ok);
	}

	public static JSONObject fail(String reason) throws JSONException {
		return new JSONObject().put("status", false).put("reason", reason);
	}
}
