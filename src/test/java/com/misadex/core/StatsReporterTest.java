/*
 * Checks what the stats reporter sends when the banner is clicked, using MediationTest's helpers
 * and its AdServer. Clicks less than five seconds apart count once, and each report carries only
 * the counts that are new since the previous one. The "ymd" key of the page entries follows the
 * server's clock offset rather than the device clock.
 */
package com.misadex.core;

import static com.misadex.core.MediationTest.banner;
import static com.misadex.core.MediationTest.entry;
import static com.misadex.core.MediationTest.idleFor;
import static com.misadex.core.MediationTest.idleUntil;
import static com.misadex.core.MediationTest.seed;
import static com.misadex.core.MediationTest.start;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

/**
 * The stats the banner collects and sends on a click.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {
	/**
	 * One day in ms: 86,400,000 still fits the int product before it is widened to long.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000;

	@Before
	public void setUp() throws Exception {
		MediationTest.reset();
	}

	@After
	public void tearDown() {
		MediationTest.stopRefreshThreads();
	}

	@Test
	public void clicksCountOnceInFiveSecondsAndEachSendCarriesOnlyWhatIsNew() throws Exception {
		MediationTest.seedConfig("[]", "[]");
		AdContainer banner = banner(start().get());
		touch(banner);
		// This second touch falls within five seconds of the first and adds no click.
		touch(banner);
		idleUntil(() -> AdServer.reports.size() == 1, 5000);
		// The extra half second confirms that no second report follows the first.
		idleFor(500);
		assertEquals(1, AdServer.reports.size());
		assertEquals(1, entry(new JSONObject(AdServer.reports.get(0)).getJSONArray("log"), "aid", -100).getInt("clk"));

		// Moving the last touch 5 s into the past lets the next touch count without waiting in
		// real time.
		banner.lastTouchTime -= 5000;
		touch(banner);
		idleUntil(() -> AdServer.reports.size() == 2, 5000);
		JSONObject second = new JSONObject(AdServer.reports.get(1));
		JSONObject house = entry(second.getJSONArray("log"), "aid", -100);
		// The second report holds only what is new: no request, one click and no page view.
		assertEquals(0, house.getInt("req"));
		assertEquals(1, house.getInt("clk"));
		assertEquals(0, entry(second.getJSONArray("pv"), "name", "PororoActivityMain").getInt("pv"));
	}

	@Test
	public void dateKeyFollowsTheServersClock() throws Exception {
		long now = System.currentTimeMillis();
		// A server date one day ahead of "now" should make the reporter's timeOffset exactly DAY,
		// which the next wait checks.
		seed("{\"date\":" + (now + DAY) + ",\"now\":" + now + ",\"ads\":[],\"setting\":[],\"maxi\":[]}");
		AdContainer banner = banner(start().get());
		idleUntil(() -> StatsReporter.getInstance(null).timeOffset == DAY, 5000);
		touch(banner);
		idleUntil(() -> AdServer.reports.size() == 1, 5000);

		SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
		// The expected key is today plus a day, formatted in Asia/Seoul; entry fails if no "pv"
		// entry carries it.
		ymd.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		JSONObject report = new JSONObject(AdServer.reports.get(0));
		entry(report.getJSONArray("pv"), "ymd", ymd.format(new Date(System.currentTimeMillis() + DAY)));
	}

	private static void touch(AdContainer banner) {
		long t = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}
}
