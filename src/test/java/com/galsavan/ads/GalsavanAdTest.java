/*
 * Base class for GALSAVAN tests. Before each test it starts the server, clears the server's log
 * and the SDK's static AdView and AdUtils state, and builds a bare activity with a FrameLayout
 * content. A test reaches the network's view in one of two ways: fromApp launches the app so the
 * mediation builds it, or query builds, attaches, binds and queries it directly. answerAdsWith
 * replaces the server's ad reply, and serveOwnAds removes it after each test. received filters
 * what the server logged, and await and settle pace the looper against background work.
 */
package com.galsavan.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.misadex.core.AppBanner;
import com.misadex.project.ads.SubMisadexAdViewGalsavan;
import com.sun.net.httpserver.HttpExchange;

import adserver.AdServer;
import adserver.GalsavanAds;

/**
 * The GALSAVAN network as the mediation joins it: its view is built with the activity, put on the
 * screen, bound to a handler that hears what 0 (an ad) or -1 (none) and queried.
 */
abstract class GalsavanAdTest {

	ActivityController<Activity> controller;
	Activity activity;
	FrameLayout content;
	SubMisadexAdViewGalsavan banner;
	/**
	 * Filled on the main looper by every view query binds, so answers from several views in one
	 * test share this list.
	 */
	final List<Integer> answers = new ArrayList<>();

	@Before
	public void resetAdState() {
		AdServer.start();
		GalsavanAds.received.clear();
		// These static fields live on between tests, so the previous test's data, layout and timer
		// are dropped here.
		AdView.adData = new AdData();
		AdView.layout = null;
		// The timer is cancelled before it is cleared, so it stops firing.
		if (AdView.refreshTimer != null) {
			AdView.refreshTimer.cancel();
			AdView.refreshTimer = null;
		}
		AdUtils.moduleType = "";
		AdUtils.moduleChecked = false;
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		content = new FrameLayout(activity);
		activity.setContentView(content);
		AppBanner.onScreen(activity);
		idle();
	}

	@After
	public void destroyAd() {
		// Null when neither fromApp nor query ran.
		if (banner != null) {
			banner.onDestroy();
		}
		AppBanner.close();
	}

	/** The app as a user starts it, its config scheduling GALSAVAN: the network's view that the mediation builds. */
	void fromApp() throws Exception {
		AppBanner.launch(AdServer.GALSAVAN, "GALSAVAN");
		banner = AppBanner.adapter(SubMisadexAdViewGalsavan.class);
	}

	/** The app, the server answering its ad requests with an ad of this kind. */
	void fromApp(String kind) throws Exception {
		// The reply is registered before the launch, so even the app's first ad request receives
		// it.
		answerAdsWith(GalsavanAds.ad(kind, base()));
		fromApp();
	}

	/** Waits until the app's banner shows the network's view. */
	void awaitShown() throws InterruptedException {
		await(() -> {
			// Each poll also advances looper time by 100 ms.
			idleFor(100);
			return AppBanner.shows(banner);
		});
	}

	/** The app's identity for the SDK; the server picks the kind of ad by the app key. */
	static void identity(String appKey, String adType) {
		// Only appKey and adType vary. The other parameters are fixed.
		new AdParams().setAdParams(appKey, adType, "client-1", "1.0", "device-1", "KR", "ko", 1, false);
	}

	/** Builds the network's view, puts it on the screen, binds it and queries an ad. */
	SubMisadexAdViewGalsavan query(String appKey, String adType) {
		identity(appKey, adType);
		SubMisadexAdViewGalsavan view = new SubMisadexAdViewGalsavan(activity);
		// Full width, with the height left to the content.
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		view.bindToMisadexContainer(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.add(msg.what);
			}
		});
		view.query();
		// The first view queried becomes banner, so adView, body and destroyAd work on it. Later
		// views do not replace it.
		if (banner == null) {
			banner = view;
		}
		return view;
	}

	/** Queries and waits for the answer. */
	void queryAndWait(String appKey, String adType) throws InterruptedException {
		query(appKey, adType);
		await(() -> !answers.isEmpty());
	}

	/** The SDK's own view inside the network's view. */
	AdView adView() {
		// Child 0 of the network's view.
		return (AdView) banner.getChildAt(0);
	}

	/** The ad's body, the view a user taps. */
	View body() {
		// AdView.layout is static and was cleared in resetAdState, so this needs an ad laid out
		// first.
		return AdView.layout.getChildAt(0);
	}

	/** "http://host:port/galsavan" of the stand-in server. */
	static String base() {
		return "http://" + System.getProperty("adserver") + "/galsavan";
	}

	/** The requests the server received whose path and query start with start and contain all of parts. */
	static List<String> received(String start, String... parts) {
		List<String> found = new ArrayList<>();
		synchronized (GalsavanAds.received) {
			for (String request : GalsavanAds.received) {
				// Example: "/galsavan/ad?k=1&t=2" matches start "/galsavan/ad" with parts "k=1"
				// and "t=2". With no parts, only the prefix is checked.
				boolean match = request.startsWith(start);
				for (String part : parts) {
					// &= lets one missing part reject the request.
					match &= request.contains(part);
				}
				if (match) {
					found.add(request);
				}
			}
		}
		return found;
	}

	/** The server answers the next ad requests with this document instead of its own ad. */
	static void answerAdsWith(String xml) {
		// HttpServer refuses a second context on the same path, so this can be called once per
		// test. serveOwnAds removes it afterwards.
		AdServer.server().createContext("/galsavan/ad", (HttpExchange ex) -> {
			// Logged as path?rawQuery, the same form received() matches against.
			GalsavanAds.received.add(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery());
			byte[] body = xml.getBytes(StandardCharsets.UTF_8);
			// The length is sent before the body is written.
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			} catch (IOException e) {
				// the SDK stopped reading
			}
		});
	}

	@After
	public void serveOwnAds() {
		try {
			// removeContext throws when no reply was registered, so tests that never called
			// answerAdsWith end in the catch.
			AdServer.server().removeContext("/galsavan/ad");
		} catch (IllegalArgumentException e) {
			// the server's own ads were served
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper while the background work goes on, until done or 10 s have passed. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// The default wait is 10 s.
		await(done, 10000);
	}

	static void await(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	/** Gives background work that would follow a little time, for checks that nothing came. */
	static void settle() throws InterruptedException {
		// 25 rounds of 20 ms, about 500 ms in all.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			idle();
		}
	}
}
