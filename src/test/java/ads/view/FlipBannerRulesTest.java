/*
 * Robolectric tests of the flip banner's rules, using FlipBannerTest's helpers. serve sets the ads
 * the test server hands out, Banner(boolean) builds the adapter on a bare activity, and query
 * waits for its first answer. The tests check refusals that answer -1 with a logged error and
 * nothing drawn. They also check the MRAID creative's bridge opening the click URL, refresh
 * resuming only when the window has focus, and a tap after a long press still counting as a click.
 */
package ads.view;

import static ads.view.FlipBannerTest.adRequests;
import static ads.view.FlipBannerTest.assertOpened;
import static ads.view.FlipBannerTest.await;
import static ads.view.FlipBannerTest.idle;
import static ads.view.FlipBannerTest.idleFor;
import static ads.view.FlipBannerTest.serve;
import static ads.view.FlipBannerTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import adserver.FlipAds;
import app.ads.AdResponse;
import app.ads.adview.AdView;
import app.ads.task.AdCommandTask;

@RunWith(RobolectricTestRunner.class)
public class FlipBannerRulesTest {

	/** Queries a banner and checks it is refused with the error, with nothing shown. */
	private static void assertRefused(FlipBannerTest.Banner banner, AdResponse error) throws Exception {
		// The captured log is cleared so the error match sees only this query's lines.
		ShadowLog.clear();
		banner.query();
		// Exactly one answer, and it is -1.
		assertEquals(Arrays.asList(-1), banner.answers);
		assertTrue(ShadowLog.getLogsForTag("AdView").stream().anyMatch(l -> l.msg.equals("Ad error : " + error)));
		// No flip was started and no picture was set.
		assertNull(banner.flippable.getAnimationHide());
		assertNull(banner.image().getDrawable());
	}

	@Test
	public void mraidNotInlineOrWithoutContentViewAndNoAdAreNoad() throws Exception {
		serve("MRAID interstitial");
		// Three refusals follow: an interstitial MRAID on screen, an inline MRAID built off
		// screen, and an empty inventory.
		assertRefused(new FlipBannerTest.Banner(true), AdResponse.AD_DOWNLOAD_ERROR_NOAD);

		serve("MRAID inline");
		assertRefused(new FlipBannerTest.Banner(false), AdResponse.AD_DOWNLOAD_ERROR_NOAD);

		serve();
		assertRefused(new FlipBannerTest.Banner(true), AdResponse.AD_DOWNLOAD_ERROR_NOAD);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureMissingOrNotAnImageFailsToDraw() throws Exception {
		serve("IMAGE inline /flip/none.png");
		assertRefused(new FlipBannerTest.Banner(true), AdResponse.AD_DOWNLOAD_ERROR_FAILTODRAW);
		// The picture URL was fetched, so the failure lies in drawing it, not in requesting it.
		assertTrue(FlipAds.requests.contains("/flip/none.png"));

		serve("IMAGE inline /flip/mraid.html");
		assertRefused(new FlipBannerTest.Banner(true), AdResponse.AD_DOWNLOAD_ERROR_FAILTODRAW);
		assertTrue(FlipAds.requests.contains("/flip/mraid.html"));
	}

	@Test
	public void mraidEnabledAndRetryOpenClickUrlReportAndStopRefresh() throws Exception {
		serve("MRAID inline");
		FlipBannerTest.Banner banner = new FlipBannerTest.Banner(true);
		banner.query();
		assertEquals(Arrays.asList(0), banner.answers);
		// Child 1 of adView is the creative's WebView, and child 0 is the image view that image()
		// returns.
		WebView page = (WebView) banner.flippable.adView.getChildAt(1);
		AdView.CreativeBridge bridge = (AdView.CreativeBridge) shadowOf(page).getJavascriptInterface("adview");

		// While the creative is disabled, settle passes with no activity started and nothing
		// reported.
		bridge.setEnabled(false);
		settle();
		assertNull(shadowOf(banner.activity).getNextStartedActivity());
		assertTrue(FlipAds.reports.isEmpty());

		// Enabling it opens the landing page of ad 1 and sends one report, "1".
		bridge.setEnabled(true);
		idle();
		assertOpened(banner.activity, 1);
		await(() -> FlipAds.reports.size() == 1);
		assertEquals(Arrays.asList("1"), FlipAds.reports);
		// 61 s of looper time brings no new ad request, so the count stays at 1 and refresh has
		// stopped.
		idleFor(61000);
		settle();
		assertEquals(1, adRequests());

		// retry opens the same landing page again and adds a second "1" report.
		bridge.retry();
		idle();
		assertOpened(banner.activity, 1);
		await(() -> FlipAds.reports.size() == 2);
		assertEquals(Arrays.asList("1", "1"), FlipAds.reports);
	}

	@Test
	public void batteryAndScreenResumeOnlyInForeground() throws Exception {
		serve("IMAGE inline");
		FlipBannerTest.Banner banner = new FlipBannerTest.Banner(true);
		banner.query();
		// The window loses focus before the broadcasts below.
		banner.controller.windowFocusChanged(false);

		// Screen-off while unfocused still lets the scheduled refresh run: a second request comes
		// after 60 s.
		banner.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idleFor(60000);
		banner.awaitFlip();
		assertEquals(2, adRequests());

		// Battery low pauses refresh. Battery okay and screen on, sent while unfocused, do not
		// resume it, so 61 s pass with no third request.
		banner.activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		banner.activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
		banner.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idleFor(61000);
		settle();
		assertEquals(2, adRequests());

		// With focus back, a battery-okay broadcast resumes refresh, and the third request comes
		// 60 s later.
		banner.controller.windowFocusChanged(true);
		banner.activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
		idleFor(60000);
		banner.awaitFlip();
		assertEquals(3, adRequests());
	}

	@Test
	public void tapAfterLongPressIsClickAgain() throws Exception {
		serve("IMAGE inline");
		FlipBannerTest.Banner banner = new FlipBannerTest.Banner(true);
		banner.query();
		// The long press's command has to arrive before the tap, so commands keeps its order.
		banner.longPress();
		await(() -> !FlipAds.commands.isEmpty());

		banner.tap();
		assertOpened(banner.activity, 1);
		await(() -> FlipAds.reports.size() == 1 && FlipAds.commands.size() == 2);
		// The withdraw command comes first, then the click command for ad 1.
		assertEquals(Arrays.asList(AdCommandTask.LOCATION_CONSENT_WITHDRAW, "click:1"), FlipAds.commands);
	}
}
