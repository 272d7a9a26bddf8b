/*
 * Drives the ad mediation through the real launcher activity under Robolectric, with AdServer
 * answering on the other side. It checks that the refresh thread follows the activity's lifecycle,
 * that the config is fetched and cached, that the scheduled networks rotate, that a click sends
 * stats, that the house banner pack is downloaded, and that the banner is taken down when the
 * Banner flag is off. The static helpers below are shared with StatsReporterTest. The registry,
 * reporter, device id and backup store are process-wide singletons, and AdServer keeps its logs in
 * static lists. So reset must run before each test and stopRefreshThreads after it, or one test's
 * threads and timers keep working into the next. Tests that need a given schedule seed it before
 * start.
 */
package com.misadex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.misadex.project.ads.SubMisadexAdViewAdmob;
import com.misadex.project.ads.SubMisadexAdViewInmobi;
import com.teldavio.pororo_play_en.PlayBackupStore;
import com.teldavio.pororo_play_en.Device;
import com.teldavio.pororo_play_en.PororoActivityMain;

import adserver.AdServer;

/**
 * The mediation as the app joins it: PororoActivityMain registers the networks, sets the app key and binds its
 * banner.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {

	@Before
	public void setUp() throws Exception {
		// Clears the singletons and AdServer logs left by any earlier test in this process.
		reset();
	}

	@After
	public void tearDown() {
		// Interrupts any refresh thread still running, so none keeps rotating or reporting into
		// the next test.
		stopRefreshThreads();
	}

	@Test
	public void bannerFollowsItsActivity() throws Exception {
		ActivityController<PororoActivityMain> app = start();
		AdRotator controller = app.get().controller;
		// A live RefreshThread owned by this controller is how these tests tell that the banner
		// refreshes; it is already running once start() returns.
		assertTrue(refreshing(controller));

		app.pause();
		// The thread does not end at the moment of pause, so the test waits up to 3 s of real time
		// for it to die.
		idleUntil(() -> !refreshing(controller), 3000);
		app.resume();
		assertTrue(refreshing(controller));

		// Taken while the activity is alive so that its detachment can be checked after destroy.
		AdContainer banner = banner(app.get());
		app.pause().stop().destroy();
		// Destroy must both end the thread and send exactly one report to AdServer; the wait
		// covers both.
		idleUntil(() -> !refreshing(controller) && AdServer.reports.size() == 1, 5000);
		assertNull(banner.getParent());
	}

	@Test
	public void registryFetchesAndCachesTheConfig() throws Exception {
		start();
		// The config arrives in the background; cachedSchedule returns "" until the "sch" key has
		// been written.
		idleUntil(() -> !cachedSchedule().equals(""), 5000);

		assertTrue(AdServer.requests.contains("POST /config.jsp"));
		JSONObject schedule = new JSONObject(cachedSchedule());
		// The cached value is AdServer's reply: four entries in "setting" and a positive server
		// time in "now".
		assertEquals(4, schedule.getJSONArray("setting").length());
		assertTrue(schedule.getLong("now") > 0);
		// resolveProvider takes the network id as a string ("" + id) and returns the name of the
		// view class the app registered for it.
		assertEquals(SubMisadexAdViewAdmob.class.getName(), AdRegistry.getInstance().resolveProvider("" + AdServer.ADMOB));
		assertEquals(SubMisadexAdViewInmobi.class.getName(), AdRegistry.getInstance().resolveProvider("" + AdServer.INMOBI));
	}

	@Test
	public void bannerRotatesTheScheduledNetworks() throws Exception {
		// Ad 1 and ad 3 are each scheduled for 1 s; seedConfig maps ad 1 to INMOBI and ad 3 to
		// ADMOB.
		seedConfig("[{\"aid\":1,\"sec\":1},{\"aid\":3,\"sec\":1}]", "[]");
		AdContainer banner = banner(start().get());
		// Before any rotation, the first child is the house banner view.
		View house = banner.getChildAt(0);
		assertTrue(house instanceof WebAdView);

		// shown() returns a network view only after the house view is hidden and the fade has
		// ended, so this wait also waits out the fade.
		idleUntil(() -> shown(banner) instanceof SubMisadexAdViewInmobi, 6000);
		assertEquals(View.GONE, house.getVisibility());
		View inmobi = shown(banner);
		// The next entry, ad 3, then takes over, and the view it replaces is hidden.
		idleUntil(() -> shown(banner) instanceof SubMisadexAdViewAdmob, 6000);
		assertEquals(View.GONE, inmobi.getVisibility());
	}

	@Test
	public void statsAreSentGzippedToTheReportUrl() throws Exception {
		// A single entry, so after the house banner only ad 1 is shown.
		seedConfig("[{\"aid\":1,\"sec\":1}]", "[]");
		AdContainer banner = banner(start().get());
		idleUntil(() -> shown(banner) instanceof SubMisadexAdViewInmobi, 6000);

		// An ACTION_DOWN dispatched to the banner counts as a click and makes the reporter send
		// one report.
		banner.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
			MotionEvent.ACTION_DOWN, 10, 10, 0));
		idleUntil(() -> AdServer.reports.size() == 1, 5000);

		JSONObject report = new JSONObject(AdServer.reports.get(0));
		// Each "log" entry is keyed by ad id; -100 is the house banner's id in these reports.
		JSONObject house = entry(report.getJSONArray("log"), "aid", -100);
		assertEquals(1, house.getInt("req"));
		assertEquals(0, house.getInt("clk"));
		JSONObject inmobi = entry(report.getJSONArray("log"), "aid", 1);
		assertEquals(1, inmobi.getInt("req"));
		assertEquals(1, inmobi.getInt("clk"));
		JSONObject page = entry(report.getJSONArray("pv"), "name", "PororoActivityMain");
		assertEquals(1, page.getInt("pv"));
		// The page's req sums the requests of both ads (house 1 + ad 1 1 = 2), and clk is the
		// single click on ad 1.
		assertEquals(2, page.getInt("req"));
		assertEquals(1, page.getInt("clk"));
		// The cookie carries the app key that the activity sets, together with the device id.
		assertEquals("media=YOUR_MISADEX_APP_KEY;udid=" + DeviceIdentifier.getId() + ";", AdServer.reportCookies.get(0));
	}

	@Test
	public void houseBannerPackIsDownloadedFilledAndLoadedFromFile() throws Exception {
		PororoActivityMain main = start().get();
		// The house pack is unpacked under files/adlibr/top/, and "ok" is the page written from
		// it.
		String dir = main.getFilesDir().getAbsolutePath() + "/adlibr/top/";
		File page = new File(dir + "ok");
		// Waiting for the closing tag keeps the test from reading a page that is still being
		// written.
		idleUntil(() -> page.length() > 0 && read(page).endsWith("</html>"), 5000);

		String markup = read(page);
		assertTrue(markup.contains("src=\"file://" + dir + "i1.png\""));
		assertTrue(markup.contains("/land.jsp?api=YOUR_MISADEX_APP_KEY'"));
		assertTrue(new File(dir + "i1.png").length() > 0);

		// A container built after the pack is in place loads the page from the file; its WebView
		// is the first child of its first child.
		AdContainer next = new AdContainer(main);
		WebView web = (WebView) ((ViewGroup) next.getChildAt(0)).getChildAt(0);
		assertEquals("file://" + dir + "ok", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void refreshAdTakesTheBannerDown() throws Exception {
		seedConfig("[{\"aid\":1,\"sec\":1},{\"aid\":3,\"sec\":1}]", "[]");
		ActivityController<PororoActivityMain> app = start();
		AdRotator controller = app.get().controller;
		AdContainer banner = banner(app.get());
		idleUntil(() -> shown(banner) instanceof SubMisadexAdViewInmobi, 6000);
		View inmobi = shown(banner);

		// commit writes the flag synchronously, and the pause/resume that follows makes the
		// activity act on it.
		app.get().getSharedPreferences("UserData", Context.MODE_PRIVATE).edit().putBoolean("Banner", false).commit();
		app.pause().resume();
		idleUntil(() -> !refreshing(controller), 3000);
		// The container has left the activity, and the network view it showed has been detached.
		assertNull(banner(app.get()));
		assertNull(inmobi.getParent());
	}

	// ---- shared by the mediation tests ----

	/** The device's part, then the launcher activity through its splash. */
	static ActivityController<PororoActivityMain> start() throws Exception {
		// Permissions, the expansion file and AdServer all have to be in place before the activity
		// is built.
		Device.prepare(true);
		ActivityController<PororoActivityMain> app = Robolectric.buildActivity(PororoActivityMain.class).setup();
		// Five seconds of looper time carry the launch through the splash to the main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return app;
	}

	/** Singletons live as long as the process: each test starts with none. */
	static void reset() throws Exception {
		// A registry that survived an earlier test has its Timer cancelled first, so its tasks
		// cannot fire after the instance is dropped.
		AdRegistry registry = (AdRegistry) staticField(AdRegistry.class, "instance").get(null);
		if (registry != null) {
			Field timer = AdRegistry.class.getDeclaredField("timer");
			timer.setAccessible(true);
			if (timer.get(registry) != null) ((Timer) timer.get(registry)).cancel();
		}
		// Each static is set to null so that no instance or cached id carries over to the next
		// test.
		staticField(AdRegistry.class, "instance").set(null, null);
		staticField(StatsReporter.class, "instance").set(null, null);
		staticField(DeviceIdentifier.class, "id").set(null, null);
		// the app's backup of the "Banner" flag, kept by the first test's storage
		staticField(PlayBackupStore.class, "instance").set(null, null);
		// AdServer's logs are static lists, so every test counts requests, reports and cookies
		// from zero.
		AdServer.requests.clear();
		AdServer.reports.clear();
		AdServer.reportCookies.clear();
	}

	static void stopRefreshThreads() {
		// The tests hold no reference to the refresh threads, so they are found by type among all
		// live threads.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof RefreshThread) t.interrupt();
		}
	}

	/** A config cached by an earlier run, fresh, naming INMOBI as ad 1 and ADMOB as ad 3. */
	static void seedConfig(String setting, String maxi) {
		long now = System.currentTimeMillis();
		// Both "date" and "now" are set to the current time, so the config is fresh; setting and
		// maxi are spliced in as raw JSON arrays.
		seed("{\"date\":" + now + ",\"now\":" + now + ",\"ads\":[{\"aid\":1,\"net\":\"INMOBI\"},{\"aid\":3,\"net\":\"ADMOB\"}],"
			+ "\"setting\":" + setting + ",\"maxi\":" + maxi + "}");
	}

	static void seed(String config) {
		// commit writes synchronously, so the cached config is in place before the activity
		// starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("adlibr", Context.MODE_PRIVATE).edit()
			.putString("sch", config).commit();
	}

	static String cachedSchedule() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("adlibr", Context.MODE_PRIVATE).getString("sch", "");
	}

	/** Idles the main looper while real time passes, until done. */
	static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		// The deadline is in real time because the app's threads run on wall time; each pass
		// advances the main looper by 100 ms and sleeps 20 ms so those threads can progress.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean()) {
			// Fails the test once the deadline has passed while done is still false.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Idles the main looper for the given real time. */
	static void idleFor(long ms) throws InterruptedException {
		// Same loop as idleUntil but with no condition, so it always runs for the full ms.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	static boolean refreshing(AdRotator controller) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Counts only a live thread owned by this controller; threads of other controllers and
			// threads that have ended are ignored.
			if (t instanceof RefreshThread && ((RefreshThread) t).owner == controller && t.isAlive()) return true;
		}
		return false;
	}

	static AdContainer banner(Activity activity) {
		return find(activity.getWindow().getDecorView());
	}

	/**
	 * Depth-first search of the view tree that returns the first AdContainer found, or null if
	 * there is none.
	 */
	private static AdContainer find(View v) {
		if (v instanceof AdContainer) return (AdContainer) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdContainer found = find(((ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The one network view left visible in the banner once a fade has ended, else null. */
	static View shown(AdContainer banner) {
		// At the start the visible child is the house WebAdView, and during a fade two children
		// are visible; both cases return null.
		View shown = null;
		for (int i = 0; i < banner.getChildCount(); i++) {
			View v = banner.getChildAt(i);
			if (v.getVisibility() != View.VISIBLE) continue;
			if (shown != null || v instanceof WebAdView) return null;
			shown = v;
		}
		return shown;
	}

	static JSONObject entry(JSONArray entries, String key, Object value) throws Exception {
		for (int i = 0; i < entries.length(); i++) {
			// Compares with equals, so value must have the same boxed type as the parsed JSON
			// value; the tests pass an Integer or a String.
			if (entries.getJSONObject(i).get(key).equals(value)) return entries.getJSONObject(i);
		}
		// fail throws, so the return below only satisfies the method's return type.
		fail("no entry " + key + "=" + value + " in " + entries);
		return null;
	}

	static String read(File file) {
		try {
			return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (java.io.IOException e) {
			// A missing or unreadable file reads as "", which lets idleUntil poll before the file
			// exists.
			return "";
		}
	}

	private static Field staticField(Class<?> type, String name) throws Exception {
		// setAccessible lets the tests read and write private statics.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
