// Stand-in for the ad service: serves the mediation config and the house banner pack, and takes the gzipped stats reports.
package adserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Paths:
 * POST /config.jsp (form api, udid): the config, gzipped when asked for;
 * POST /pack.jsp (form api, key): the item list of pack "key";
 * GET /pack/top/m.html, GET /pack/top/i1.png: the items;
 * GET /land.jsp: the landing page the banner opens;
 * POST /report3.jsp (gzipped JSON, Cookie media=..;udid=..;): the stats, answered "Y".
 */
public class AdServer {

	/** Ad ids of the registered networks. */
	public static final int INMOBI = 1;
	public static final int ADAM = 2;
	public static final int ADMOB = 3;
	public static final int GALSAVAN = 4;

	/** Seconds each scheduled ad is shown. */
	private static final int SHOW_SECONDS = 5;

	/** "METHOD path" of every request, in order. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Unzipped bodies of the stats reports, in order. */
	public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	/** Cookie header of each stats report. */
	public static final List<String> reportCookies = Collections.synchronizedList(new ArrayList<String>());

	private static HttpServer server;

	/**
	 * Starts the server once, on 127.0.0.1 and a free port, and sets the "adserver" property.
	 */
	public static synchronized int start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/config.jsp", AdServer::config);
			server.createContext("/pack.jsp", AdServer::packList);
			server.createContext("/pack/", AdServer::packItem);
			server.createContext("/land.jsp", AdServer::landing);
			server.createContext("/report3.jsp", AdServer::report);
			GalsavanAds.register(server);
			FlipAds.register(server);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "adserver");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		System.setProperty("adserver", "127.0.0.1:" + port());
		return port();
	}

	public static HttpServer server() {
		return server;
	}

	private static int port() {
		return server.getAddress().getPort();
	}

	private static String host() {
		return "http://127.0.0.1:" + port();
	}

	private static void config(HttpExchange ex) throws IOException {
		Map<String, String> form = readForm(ex);
		String api = form.get("api");
		if (api == null || api.isEmpty()) {
			send(ex, 403, "text/plain", "no app key".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int s = SHOW_SECONDS;
		String json = "{"
				+ "\"date\":" + System.currentTimeMillis() + ","
				+ "\"ads\":[{\"aid\":" + INMOBI + ",\"net\":\"INMOBI\"},{\"aid\":" + ADAM + ",\"net\":\"ADAM\"},"
				+ "{\"aid\":" + ADMOB + ",\"net\":\"ADMOB\"},{\"aid\":" + GALSAVAN + ",\"net\":\"GALSAVAN\"}],"
				+ "\"setting\":[{\"aid\":" + INMOBI + ",\"sec\":" + s + "},{\"aid\":" + ADMOB + ",\"sec\":" + s + "},"
				+ "{\"aid\":" + GALSAVAN + ",\"sec\":" + s + "},{\"aid\":" + ADAM + ",\"sec\":" + s + "}],"
				+ "\"maxi\":[{\"aid\":" + INMOBI + ",\"w\":1},{\"aid\":" + ADAM + ",\"w\":1},"
				+ "{\"aid\":" + ADMOB + ",\"w\":2},{\"aid\":" + GALSAVAN + ",\"w\":1}],"
				+ "\"page\":[{\"name\":\"com.teldavio.pororo_play_en.PororoActivitySong\","
				+ "\"setting\":[{\"aid\":" + ADMOB + ",\"sec\":" + s + "},{\"aid\":" + INMOBI + ",\"sec\":" + s + "}],"
				+ "\"maxi\":[{\"aid\":" + ADMOB + ",\"w\":1},{\"aid\":" + INMOBI + ",\"w\":1}]}],"
				+ "\"pack\":[\"top\"]"
				+ "}";
		send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void packList(HttpExchange ex) throws IOException {
		Map<String, String> form = readForm(ex);
		if (!"top".equals(form.get("key"))) {
			send(ex, 404, "text/plain", "no such pack".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String base = host() + "/pack/top/";
		String json = "[{\"id\":\"m.html\",\"url\":\"" + base + "m.html\"},"
				+ "{\"id\":\"i1.png\",\"url\":\"" + base + "i1.png\"}]";
		send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void packItem(HttpExchange ex) throws IOException {
		record(ex);
		String path = ex.getRequestURI().getPath();
		if (path.equals("/pack/top/m.html")) {
			String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
					+ "<body style=\"margin:0\" onclick=\"gotoAds.open('" + host() + "/land.jsp?api=#APPID#')\">"
					+ "<img src=\"#i1.png#\" style=\"width:100%;height:100%\"></body></html>";
			send(ex, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/pack/top/i1.png")) {
			send(ex, 200, "image/png", png(320, 50, 0xFF, 0xCC, 0x33));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void landing(HttpExchange ex) throws IOException {
		record(ex);
		String html = "<html><body>Thank you for your interest.</body></html>";
		send(ex, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void report(HttpExchange ex) throws IOException {
		record(ex);
		byte[] body;
		try (InputStream in = new GZIPInputStream(ex.getRequestBody())) {
			body = in.readAllBytes();
		} catch (IOException e) {
			send(ex, 400, "text/plain", "N".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		reportCookies.add(cookie == null ? "" : cookie);
		reports.add(new String(body, StandardCharsets.UTF_8));
		send(ex, 200, "text/plain", "Y".getBytes(StandardCharsets.UTF_8));
	}

	private static void record(HttpExchange ex) {
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
	}

	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		record(ex);
		Map<String, String> form = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	// Gzips the body when the client accepts it
	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
				out.write(body);
			}
			body = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// A plain one-colour RGB PNG
	static byte[] png(int width, int height, int r, int g, int b) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < height; y++) {
				z.write(0);
				for (int x = 0; x < width; x++) {
					z.write(r);
					z.write(g);
					z.write(b);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		byte[] header = new byte[13];
		putInt(header, 0, width);
		putInt(header, 4, height);
		header[8] = 8;
		header[9] = 2;
		chunk(png, "IHDR", header);
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] length = new byte[4];
		putInt(length, 0, data.length);
		out.writeBytes(length);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(typeBytes);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		byte[] sum = new byte[4];
		putInt(sum, 0, (int) crc.getValue());
		out.writeBytes(sum);
	}

	private static void putInt(byte[] buf, int at, int value) {
		buf[at] = (byte) (value >>> 24);
		buf[at + 1] = (byte) (value >>> 16);
		buf[at + 2] = (byte) (value >>> 8);
		buf[at + 3] = (byte) value;
	}
}
