// Stand-in for the galsavan ad server: answers the SDK's ad requests with its XML, serves the ads' images, video and pages, and takes its reports.
package adserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Paths, all GET under /galsavan/:
 * ad?appKey=..&... : the ad, as XML; its kind is the one the app key names ("call", "video",
 *   "popup", "rich", "3d", "text"; any other key gets an image banner);
 * img/NAME.png, video/movie.mp4, page/NAME.html : the ads' content;
 * galsavanImpress, click, report, downloadCheck : the reports, answered "OK".
 */
public class GalsavanAds {

	/** Path and query of every request, in order, e.g. "/galsavan/click?...&where=x". */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	public static void register(HttpServer server) {
		server.createContext("/galsavan/", GalsavanAds::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		received.add(path + (query == null ? "" : "?" + query));
		String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/galsavan";

		if (path.equals("/galsavan/ad")) {
			String key = param(query, "appKey").toLowerCase();
			send(ex, 200, "text/xml; charset=utf-8", ad(kind(key), base).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/galsavan/img/")) {
			byte[] image = image(path.substring("/galsavan/img/".length()));
			if (image == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "image/png", image);
			}
		} else if (path.equals("/galsavan/video/movie.mp4")) {
			send(ex, 200, "video/mp4", MOVIE);
		} else if (path.startsWith("/galsavan/page/")) {
			String html = page(path.substring("/galsavan/page/".length()), base);
			if (html == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		} else if (path.equals("/galsavan/galsavanImpress") || path.equals("/galsavan/click")
				|| path.equals("/galsavan/report") || path.equals("/galsavan/downloadCheck")) {
			send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String kind(String key) {
		for (String kind : new String[] {"call", "video", "popup", "rich", "3d", "text"}) {
			if (key.contains(kind)) {
				return kind;
			}
		}
		return "banner";
	}

	/** The answer for one kind of ad. */
	public static String ad(String kind, String base) {
		String root = "requestType=\"" + kind + "\" optionalCheck=\"" + (kind.equals("3d") ? "Y" : "N")
				+ "\" reportFlag=\"Y\" clickMode=\"1\"";
		StringBuilder ad = new StringBuilder();
		el(ad, "adId", "GS-" + kind);
		el(ad, "campaignId", "C-" + kind);
		el(ad, "adStatus", "1");
		el(ad, "title", "Galsavan " + kind);
		el(ad, "description", "A " + kind + " ad");
		el(ad, "landingUrl", base + "/page/landing.html");
		el(ad, "impressCheck", "Y");
		el(ad, "impressCheckCount", "2");
		el(ad, "interval", "30");
		el(ad, "width", "320");
		el(ad, "height", "50");
		switch (kind) {
		case "text":
			el(ad, "adType", "text");
			el(ad, "textColor", "#FFFFFF");
			el(ad, "backgroundColor", "#003366");
			break;
		case "3d":
			el(ad, "adType", "banner_3d");
			el(ad, "imageUrl", base + "/img/banner3d.png");
			el(ad, "contentUrl", base + "/page/3d.html");
			el(ad, "linkData", base + "/video/movie.mp4");
			break;
		case "call":
			el(ad, "adType", "banner");
			el(ad, "imageUrl", base + "/img/call.png");
			el(ad, "landingType", "call");
			el(ad, "linkData", "0212345678");
			break;
		case "popup":
		case "rich":
			el(ad, "adType", kind);
			el(ad, "contentUrl", base + "/page/" + kind + ".html");
			el(ad, "closeButton", "Y");
			break;
		case "video":
			root += " backgroundImageUrl=\"" + base + "/img/background.png\"";
			el(ad, "adType", "popup_video");
			el(ad, "contentUrl", base + "/video/movie.mp4");
			el(ad, "videoDuration", "30");
			ad.append("<item order=\"1\" text=\"Visit\" target=\"").append(base)
					.append("/page/landing.html\" icon=\"").append(base).append("/img/icon.png\"/>");
			ad.append("<item order=\"2\" text=\"Browser\" target=\"").append(base)
					.append("/page/landing.html?galsavan_action_param=open_browser\" icon=\"\"/>");
			break;
		default:
			el(ad, "adType", "banner");
			el(ad, "imageUrl", base + "/img/banner.png");
			el(ad, "landingType", "web");
			break;
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><galsavan " + root + "><ad>" + ad + "</ad></galsavan>";
	}

	private static void el(StringBuilder out, String name, String text) {
		out.append('<').append(name).append('>').append(text.replace("&", "&amp;")).append("</")
				.append(name).append('>');
	}

	private static byte[] image(String name) throws IOException {
		switch (name) {
		case "banner.png": return AdServer.png(320, 50, 0x33, 0x66, 0xCC);
		case "banner3d.png": return AdServer.png(320, 50, 0xCC, 0x33, 0x99);
		case "call.png": return AdServer.png(320, 50, 0x33, 0xAA, 0x55);
		case "icon.png": return AdServer.png(55, 55, 0xFF, 0x99, 0x00);
		case "background.png": return AdServer.png(48, 80, 0x22, 0x22, 0x22);
		default: return null;
		}
	}

	private static String page(String name, String base) {
		switch (name) {
		case "landing.html":
			return "<html><body><h1>Galsavan</h1><p>The advertised product.</p></body></html>";
		case "popup.html":
		case "rich.html":
			return "<html><body style=\"margin:0\"><p>Galsavan " + name + "</p>"
					+ "<a href=\"" + base + "/page/landing.html\">More</a> "
					+ "<a href=\"" + base + "/page/landing.html?galsavan_action_param=open_browser\">Open</a>"
					+ "</body></html>";
		case "3d.html":
			return "<html><head><script>function onMovieFinished(){document.getElementById('s').innerHTML='watched';}"
					+ "</script></head><body><p id=\"s\"></p>"
					+ "<button onclick=\"galsavan.playVideo()\">Play</button>"
					+ "<button onclick=\"galsavan.close()\">Close</button></body></html>";
		default:
			return null;
		}
	}

	// The head of an MP4 file; players under test are told its size and length themselves
	private static final byte[] MOVIE = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
			'i', 's', 'o', 'm', 'm', 'p', '4', '1', 0, 0, 0, 8, 'm', 'd', 'a', 't'};

	private static String param(String query, String name) {
		Map<String, String> params = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		String value = params.get(name);
		return value == null ? "" : value;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
