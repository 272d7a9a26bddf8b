/*
 * Each test seeds a cached config whose "date" and "now" lie a chosen age in the past, then checks
 * whether the registry posts to /config.jsp again, with one hour as the boundary. A further test
 * feeds the registry a pack list for the top banner in which one entry climbs out of the pack
 * directory. It then checks that the top banner is no longer offered and that nothing was written
 * or fetched for that entry. Setup and the refresh-thread cleanup come from MediationTest.
 */
package com.misadex.core;

import static com.misadex.core.MediationTest.cachedSchedule;
import static com.misadex.core.MediationTest.idleFor;
import static com.misadex.core.MediationTest.idleUntil;
import static com.misadex.core.MediationTest.seed;
import static com.misadex.core.MediationTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import com.teldavio.pororo_play_en.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.misadex.project.ads.SubMisadexAdViewInmobi;

import adserver.AdServer;

/**
 * The registry's cached config, its age check, and the house banner packs.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRegistryTest {
	/**
	 * One hour in milliseconds, 3,600,000.
	 */
	private static final long HOUR = 60 * 60 * 1000;

	@Before
	public void setUp() throws Exception {
		MediationTest.reset();
	}

	@After
	public void tearDown() {
		MediationTest.stopRefreshThreads();
	}

	@Test
	public void configYoungerThanAnHourIsUsedFromTheCache() throws Exception {
		// At 59 minutes old, the cached config still counts as fresh.
		seedAged(HOUR - 60000);
		start();
		idleFor(1000);

		assertFalse(AdServer.requests.contains("POST /config.jsp"));
		// The seeded config maps aid 1 to INMOBI, so the cached copy alone resolves it to the
		// InMobi view class.
		assertEquals(SubMisadexAdViewInmobi.class.getName(), AdRegistry.getInstance().resolveProvider("1"));
	}

	@Test
	public void configOlderThanAnHourIsFetchedAgain() throws Exception {
		long cachedAt = seedAged(HOUR + 60000);
		start();
		// At 61 minutes old, the config is fetched again; the test waits up to 5 s for the update
		// time to move past the seeded one.
		idleUntil(() -> AdRegistry.getInstance().getLastUpdate() > cachedAt, 5000);

		assertTrue(AdServer.requests.contains("POST /config.jsp"));
		JSONObject schedule = new JSONObject(cachedSchedule());
		assertEquals(AdRegistry.getInstance().getLastUpdate(), schedule.getLong("now"));
		// The seeded config had one setting, so four settings show that the server's config
		// replaced it in the cache.
		assertEquals(4, schedule.getJSONArray("setting").length());
	}

	@Test
	public void incompletePackIsNotOffered() throws Exception {
		// a fresh config that names no pack, so the registry fetches none of its own
		seedAged(0);
		Device.prepare(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdRegistry registry = AdRegistry.getInstance();
		registry.attach(activity);
		// Pack files for the top banner are stored under files/adlibr/top/.
		String dir = activity.getFilesDir().getAbsolutePath() + "/adlibr/top/";
		new File(dir).mkdirs();
		try (FileOutputStream old = new FileOutputStream(dir + "ok")) {
			old.write("<html></html>".getBytes());
		}
		// A single existing file is enough for the top banner to be offered before the new pack
		// arrives.
		assertTrue(registry.hasTopBanner());

		String base = "http://" + System.getProperty("adserver") + "/pack/top/";
		// The third entry's id "../i3.png" points outside the pack directory, and its URL is
		// i1.png.
		registry.onPackReceived("[{\"id\":\"m.html\",\"url\":\"" + base + "m.html\"},"
			+ "{\"id\":\"i2.png\",\"url\":\"" + base + "i2.png\"},"
			+ "{\"id\":\"../i3.png\",\"url\":\"" + base + "i1.png\"}]", "top");
		idleUntil(() -> AdServer.requests.contains("GET /pack/top/i2.png"), 5000);
		// After i2.png is requested, half a second more lets any further download or write happen
		// before the checks.
		idleFor(500);

		assertFalse(registry.hasTopBanner());
		assertFalse(new File(dir + "../i3.png").exists());
		// The entry that climbs out was never fetched, and no file appeared outside the directory.
		assertFalse(AdServer.requests.contains("GET /pack/top/i1.png"));
	}

	/** A cached config, cached the given time ago. */
	private static long seedAged(long age) {
		// cachedAt is now minus age, and it is used for both "date" and "now"; for example, an age
		// of HOUR + 60000 puts the config 61 minutes in the past.
		long cachedAt = System.currentTimeMillis() - age;
		seed("{\"date\":" + cachedAt + ",\"now\":" + cachedAt + ",\"ads\":[{\"aid\":1,\"net\":\"INMOBI\"}],"
			+ "\"setting\":[{\"aid\":1,\"sec\":1}],\"maxi\":[]}");
		return cachedAt;
	}
}
