/*
 * Tests of how AdRotator chooses between scheduled entries, written as aid with sec, and weighted
 * entries, written as aid with w. They also cover a page-specific schedule that replaces the
 * default one, and a network whose view class cannot be loaded. Each test checks which network's
 * view the banner ends up showing, using the aid 1 to INMOBI and aid 3 to ADMOB mapping that the
 * seeded configs use.
 */
package com.misadex.core;

import static com.misadex.core.MediationTest.seed;
import static com.misadex.core.MediationTest.seedConfig;
import static com.misadex.core.MediationTest.shown;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.misadex.project.ads.SubMisadexAdViewAdmob;
import com.misadex.project.ads.SubMisadexAdViewInmobi;
import com.teldavio.pororo_play_en.PororoActivitySong;

/**
 * The scheduling rules of the controller, driven a tick at a time on the main thread. Time that must pass is
 * moved back in the controller's own clocks.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRotatorTest {
	private Activity host;
	/**
	 * The container the rotator puts network views into; it is the host activity's whole content.
	 */
	private AdContainer banner;

	@Before
	public void setUp() throws Exception {
		MediationTest.reset();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		banner = new AdContainer(host);
		host.setContentView(banner);
		AdRegistry.getInstance().registerAdView("INMOBI", SubMisadexAdViewInmobi.class.getName());
		AdRegistry.getInstance().registerAdView("ADMOB", SubMisadexAdViewAdmob.class.getName());
	}

	@Test
	public void weightedAdWaitsFiveSecondsAWeightAfterTheScheduledOne() throws Exception {
		// A weight of 2 means the weighted ad waits 2 × 5 s = 10 s after the first request.
		seedConfig("[{\"aid\":1,\"sec\":30}]", "[{\"aid\":3,\"w\":2}]");
		AdRotator controller = controller(host);
		controller.tickSchedule();
		idle();
		assertTrue(shown(banner) instanceof SubMisadexAdViewInmobi);

		// After only 9 s the weighted aid 3 is refused, and InMobi stays.
		controller.firstRequestTime -= 9000;
		controller.tryShowAd("3");
		idle();
		assertTrue(shown(banner) instanceof SubMisadexAdViewInmobi);

		// After 9 s plus 1 s, the 10 s wait is over and AdMob replaces InMobi.
		controller.firstRequestTime -= 1000;
		controller.tryShowAd("3");
		idle();
		assertTrue(shown(banner) instanceof SubMisadexAdViewAdmob);
	}

	@Test
	public void weightedAdHoldsTheBannerItsInterval() throws Exception {
		seedConfig("[{\"aid\":1,\"sec\":1}]", "[{\"aid\":3,\"w\":1}]");
		AdRotator controller = controller(host);
		// The first request picks the weighted ADMOB entry.
		controller.requestNextAd();
		idle();
		assertTrue(shown(banner) instanceof SubMisadexAdViewAdmob);

		controller.tickSchedule();
		idle();
		// While the weighted ad holds the banner, a request for the scheduled aid 1 changes
		// nothing.
		controller.requestAd("1");
		idle();
		assertTrue(shown(banner) instanceof SubMisadexAdViewAdmob);

		// Moving both the last load time and the next display time back by one interval ends the
		// hold, so the next tick shows the scheduled InMobi again.
		controller.lastLoadTime -= controller.intervalSeconds * 1000;
		shiftNextDisplay(controller, -controller.intervalSeconds * 1000);
		controller.tickSchedule();
		idle();
		assertTrue(shown(banner) instanceof SubMisadexAdViewInmobi);
	}

	@Test
	public void pageOfTheActivityReplacesTheDefaultSchedule() throws Exception {
		long now = System.currentTimeMillis();
		seed("{\"date\":" + now + ",\"now\":" + now + ",\"ads\":[{\"aid\":1,\"net\":\"INMOBI\"},{\"aid\":3,\"net\":\"ADMOB\"}],"
			+ "\"setting\":[{\"aid\":1,\"sec\":1}],\"maxi\":[{\"aid\":1,\"w\":1}],"
			+ "\"page\":[{\"name\":\"com.teldavio.pororo_play_en.PororoActivitySong\","
			+ "\"setting\":[{\"aid\":3,\"sec\":1}],\"maxi\":[]}]}");
		// The activity is built but not set up; the page entry that names its class is enough to
		// apply that page's schedule.
		AdRotator controller = controller(Robolectric.buildActivity(PororoActivitySong.class).get());
		controller.tickSchedule();
		idle();
		assertTrue(shown(banner) instanceof SubMisadexAdViewAdmob);

		// The page's maxi list is empty, so a request for the next ad keeps AdMob from the page
		// schedule instead of using the default weighted InMobi.
		controller.requestNextAd();
		idle();
		assertTrue(shown(banner) instanceof SubMisadexAdViewAdmob);
	}

	@Test
	public void networkWithoutItsClassIsSkipped() throws Exception {
		// INMOBI is re-registered with a class name that cannot be loaded, so its scheduled turn
		// shows nothing.
		AdRegistry.getInstance().registerAdView("INMOBI", "com.misadex.project.ads.SubMisadexAdViewGone");
		seedConfig("[{\"aid\":1,\"sec\":1},{\"aid\":3,\"sec\":1}]", "[]");
		AdRotator controller = controller(host);
		controller.tickSchedule();
		idle();
		assertNull(shown(banner));

		// One second later the schedule moves on to aid 3, and AdMob is shown.
		shiftNextDisplay(controller, -1000);
		controller.tickSchedule();
		idle();
		assertTrue(shown(banner) instanceof SubMisadexAdViewAdmob);
	}

	/** A controller for the page, showing in the banner, with the cached settings loaded; no refresh thread. */
	private AdRotator controller(Activity page) {
		// The banner is set directly and the cached settings are loaded without starting a refresh
		// thread, so only explicit calls in the tests move the schedule.
		AdRotator controller = new AdRotator();
		controller.attachActivity(page);
		controller.adBannerView = banner;
		controller.loadCachedSettings();
		return controller;
	}

	/** Runs what was posted and lets a fade end. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static void shiftNextDisplay(AdRotator controller, long ms) throws Exception {
		// nextDisplayTime is private, so it is shifted through reflection.
		Field next = AdRotator.class.getDeclaredField("nextDisplayTime");
		next.setAccessible(true);
		next.setLong(controller, next.getLong(controller) + ms);
	}
}
