/*
 * Robolectric tests of the banner ad path, run against the ad server the shared GalsavanAdTest
 * base sets up. A served banner is fetched, shown as an image, reported through an impression call
 * and a report call, and then refreshed on the interval the server gives. Other tests cover the
 * flip animation between banners, the -1 answer on a failed request or on an ad missing an
 * element, and the DownloadCheck.txt marker, which decides whether a download check is sent.
 */
package com.galsavan.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.misadex.core.AppBanner;
import com.misadex.core.DeviceIdentifier;

import adserver.GalsavanAds;
import app.ads.animation.Rotate3dAnimation;

@RunWith(RobolectricTestRunner.class)
public class GalsavanBannerTest extends GalsavanAdTest {

	@Test
	public void bannerIsShownReportedAndRefreshedAtTheServersInterval() throws Exception {
		// The served banner's interval of 30 becomes 2, so refreshes after the first one come
		// every 2 s, while the first refresh still waits the default 30 s.
		answerAdsWith(GalsavanAds.ad("banner", base()).replace("<interval>30</interval>", "<interval>2</interval>"));
		fromApp();
		awaitShown();
		// Taken after the banner is seen shown, as the base for both refresh timing checks.
		long shown = System.currentTimeMillis();

		AdLayoutView first = AdView.layout;
		assertSame(first, adView().getChildAt(0));
		ImageView image = (ImageView) body();
		// A width of 320 shows that the body's drawable is the decoded banner image.
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(1, received("/galsavan/ad?", "appKey=YOUR_GALSAVAN_APP_KEY", "adType=cpc", "appVersion=1.0.4").size());
		// reports of this device and view; an earlier test's late impression check may still report
		String device = "adId=" + DeviceIdentifier.getId();
		String session = "sessionId=" + adView().sessionId;
		// Both reports are sent in the background, so the test waits for one of each before
		// counting them by campaign.
		await(() -> received("/galsavan/galsavanImpress?", device).size() == 1 && received("/galsavan/report?", session).size() == 1);
		assertEquals(1, received("/galsavan/galsavanImpress?", "adStatus=1", device, "campaignId=C-banner").size());
		assertEquals(1, received("/galsavan/report?", "os=Android", "campaignId=C-banner", session).size());

		// the first refresh waits the default 30 s, the next ones the 2 s the server gives
		await(() -> received("/galsavan/ad?").size() == 2, 40000);
		long refreshed = System.currentTimeMillis();
		// The bound is 28000 and not 30000: the first request went out before the banner was seen
		// shown, and the test allows up to 2 s between the two.
		assertTrue(refreshed - shown >= 28000);
		// A refresh builds a new layout and makes it the ad view's first child.
		await(() -> AdView.layout != first && adView().getChildAt(0) == AdView.layout);
		await(() -> received("/galsavan/ad?").size() == 3);
		long again = System.currentTimeMillis();
		// With the server's 2 s interval, a gap from 1.5 s up to 6 s allows for timer and polling
		// jitter.
		assertTrue(again - refreshed >= 1500 && again - refreshed < 6000);

		// leaving the app takes the banner's ad down, its refreshes with it
		AppBanner.close();
		assertNull(AdView.refreshTimer);
	}

	@Test
	public void bannersFlipIn() throws Exception {
		// An interval of "1" brings a refresh after about a second, so a second layout arrives
		// whose flip can be checked as well.
		AdView.adData.setRefreshInterval("1");
		fromApp();
		awaitShown();
		AdLayoutView first = AdView.layout;
		assertFlipped(first);

		await(() -> AdView.layout != first && adView().getChildAt(0) == AdView.layout);
		banner.onDestroy();
		assertNotSame(first, AdView.layout);
		assertFlipped(AdView.layout);
	}

	@Test
	public void failedRequestAnswersFailed() throws Exception {
		String server = System.getProperty("adserver");
		// Port 1 on the loopback address serves nothing, so the ad request fails; the real server
		// address is restored in finally so later tests keep it.
		System.setProperty("adserver", "127.0.0.1:1");
		try {
			queryAndWait("banner", "cpc");
		} finally {
			System.setProperty("adserver", server);
		}

		assertEquals(Arrays.asList(-1), answers);
		// A failed request leaves error code "500" and adds no child to the ad view.
		assertEquals("500", adView().errorCode);
		assertEquals(0, adView().getChildCount());
	}

	@Test
	public void adWithoutStatusTypeOrDescriptionAnswersFailed() throws Exception {
		for (String missing : new String[] {"adStatus", "adType", "description"}) {
			// The regex drops one element with its text; for example, "<adType>banner</adType>"
			// disappears and the rest of the ad stays as it was.
			String xml = bannerXml("").replaceAll("<" + missing + ">[^<]*</" + missing + ">", "");
			answerAdsWith(xml);
			// Answers, banner and content are cleared so that each round's assertions see only
			// that round's query.
			answers.clear();
			banner = null;
			content.removeAllViews();
			queryAndWait("banner", "cpc");

			assertEquals(missing, Arrays.asList(-1), answers);
			assertEquals(missing, 0, adView().getChildCount());
			// The server goes back to its usual ads before the next element is removed.
			serveOwnAds();
		}
	}

	@Test
	public void downloadCheckIsSentOnceAndRemembered() throws Exception {
		fromApp();
		await(() -> received("/galsavan/downloadCheck?").size() == 1
			&& received("/galsavan/galsavanImpress?", "adId=" + DeviceIdentifier.getId()).size() == 1);
		// The marker lives under the app's data directory, in galsavan/DownloadCheck.txt.
		File marker = new File(activity.getApplicationInfo().dataDir, "galsavan/DownloadCheck.txt");
		assertEquals("True", new String(Files.readAllBytes(marker.toPath())));

		// the app's next start, which ends with its ad's impression
		AppBanner.close();
		// The second start counts as done once its impression arrives, and by then a second
		// download check would already have been sent.
		fromApp();
		await(() -> received("/galsavan/galsavanImpress?", "adId=" + DeviceIdentifier.getId()).size() == 2);
		assertEquals(1, received("/galsavan/downloadCheck?").size());
		assertEquals(1, received("/galsavan/downloadCheck?", "appId=" + activity.getPackageName(),
			"appVersion=1.0.4", "mediaType=APP").size());
	}

	@Test
	public void downloadCheckMarkedFalseIsSentAgain() throws Exception {
		File marker = new File(activity.getApplicationInfo().dataDir, "galsavan/DownloadCheck.txt");
		// The directory may not exist yet, so it is created before "False" is written into the
		// marker.
		marker.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(marker)) {
			out.write("False");
		}

		queryAndWait("banner", "cpc");
		await(() -> received("/galsavan/downloadCheck?").size() == 1);
		assertEquals(1, received("/galsavan/downloadCheck?").size());
		// After the check is sent, the marker is rewritten to "True".
		assertEquals("True", new String(Files.readAllBytes(marker.toPath())));
	}

	/** A banner as the server words it, with extra elements in its ad. */
	static String bannerXml(String extra) {
		// The extra elements go last inside ad, after interval, so callers can add to the ad
		// without touching the rest.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><galsavan requestType=\"banner\" optionalCheck=\"N\""
			+ " reportFlag=\"Y\" clickMode=\"1\"><ad><adId>GS-own</adId><campaignId>C-own</campaignId>"
			+ "<adStatus>1</adStatus><adType>banner</adType><title>Own</title><description>An own ad</description>"
			+ "<landingUrl>" + base() + "/page/landing.html</landingUrl><imageUrl>" + base() + "/img/banner.png"
			+ "</imageUrl><landingType>web</landingType><impressCheck>N</impressCheck><interval>30</interval>"
			+ extra + "</ad></galsavan>";
	}

	/** The second half of the flip, which only the end of the first half starts, has run. */
	static void assertFlipped(AdLayoutView layout) throws Exception {
		Animation animation = layout.getAnimation();
		assertTrue(animation instanceof Rotate3dAnimation);
		// A start of 180 and an end of 360 degrees identify the second half of the flip; hasEnded
		// and getFillAfter show that it ran to the end and the layout keeps its final pose.
		assertEquals(180f, degrees(animation, "startDegrees"), 0f);
		assertEquals(360f, degrees(animation, "endDegrees"), 0f);
		assertTrue(animation.hasEnded());
		assertTrue(animation.getFillAfter());
	}

	private static float degrees(Animation animation, String name) throws Exception {
		// The degree fields of Rotate3dAnimation are private, so they are read through reflection.
		Field field = Rotate3dAnimation.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getFloat(animation);
	}
}
