/*
 * Tests of what taps and page events on an ad do. Popup and rich ads appear only once their web
 * page reports it has loaded, and their X removes them and sends a where=x click report. Links
 * inside a popup load in the page, or open the browser when they carry
 * galsavan_action_param=open_browser. A banner tap opens the landing page dialog, and a call ad
 * asks before dialing. The static helpers at the end stand in for device events and are reused by
 * the video tests.
 */
package com.galsavan.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.misadex.core.AppBanner;

@RunWith(RobolectricTestRunner.class)
public class GalsavanClickTest extends GalsavanAdTest {

	@Test
	public void popupShowsWhenItsPageLoadsAndItsXClosesItWithAReport() throws Exception {
		fromApp("popup");
		await(() -> AdView.layout != null);
		AdLayoutView layout = AdView.layout;
		assertEquals(base() + "/page/popup.html", shadowOf(layout.webView).getLastLoadedUrl());
		// The popup layout exists, but until its page has loaded the banner does not show it.
		assertFalse(AppBanner.shows(banner));

		// This is the point at which the popup becomes visible.
		pageLoaded(layout);
		awaitShown();
		assertSame(layout, adView().getChildAt(0));
		assertSame(layout, layout.popupLayout.getParent());

		closeButton(layout).performClick();
		// For a popup, X detaches the popup layout and destroys its web view.
		assertNull(layout.popupLayout.getParent());
		assertTrue(shadowOf(layout.webView).wasDestroyCalled());
		await(() -> received("/galsavan/click?").size() == 1);
		assertEquals(1, received("/galsavan/click?", "campaignId=C-popup", "where=x").size());
	}

	@Test
	public void richAdIsShownOnItsPageLoadAndItsXRemovesIt() throws Exception {
		query("rich", "cpm");
		await(() -> AdView.layout != null);
		AdLayoutView layout = AdView.layout;

		pageLoaded(layout);
		// The query is answered with 0 once the rich ad's page has loaded.
		assertEquals(Arrays.asList(0), answers);
		assertSame(layout, layout.popupLayout.getParent());

		closeButton(layout).performClick();
		assertNull(layout.popupLayout.getParent());
		// For a rich ad, unlike a popup, X leaves the web view undestroyed.
		assertFalse(shadowOf(layout.webView).wasDestroyCalled());
		await(() -> received("/galsavan/click?").size() == 1);
		assertEquals(1, received("/galsavan/click?", "campaignId=C-rich", "where=x").size());
	}

	@Test
	public void popupLinksAreReportedAndOpenInThePageOrTheBrowser() throws Exception {
		query("popup", "cpm");
		await(() -> AdView.layout != null);
		AdLayoutView layout = AdView.layout;
		pageLoaded(layout);
		WebView page = layout.webView;

		String landing = base() + "/page/landing.html";
		// The client handles the link itself: a plain landing URL loads in the same web view and
		// starts no activity.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, landing));
		assertEquals(landing, shadowOf(page).getLastLoadedUrl());
		assertNull(startedActivity());
		await(() -> received("/galsavan/click?").size() == 1);

		String outside = landing + "?galsavan_action_param=open_browser";
		// With the open_browser parameter, the link goes to an ACTION_VIEW intent carrying the
		// full URL, parameter included.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, outside));
		Intent browser = startedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(outside, browser.getDataString());

		await(() -> received("/galsavan/click?").size() == 2);
		assertTrue(clickedAt(landing));
		assertTrue(clickedAt(outside));
	}

	@Test
	public void tapReportsTheClickAndOpensTheLandingPage() throws Exception {
		fromApp();
		awaitShown();

		body().performClick();
		Dialog landing = ShadowDialog.getLatestDialog();
		assertTrue(landing instanceof LandingPageDialog);
		assertTrue(landing.isShowing());
		assertEquals(base() + "/page/landing.html", shadowOf(((LandingPageDialog) landing).webView).getLastLoadedUrl());
		await(() -> received("/galsavan/click?").size() == 1);
		// The body click report ends with click_url holding the URL-encoded landing page.
		assertEquals(1, received("/galsavan/click?", "appKey=YOUR_GALSAVAN_APP_KEY", "campaignId=C-banner",
			"where=body&click_url=" + encode(base() + "/page/landing.html")).size());

		// The X is found by structure: the web view's parent has a second child, whose first child
		// is the close control.
		View x = ((ViewGroup) ((ViewGroup) ((LandingPageDialog) landing).webView.getParent()).getChildAt(1)).getChildAt(0);
		x.performClick();
		assertFalse(landing.isShowing());
		await(() -> received("/galsavan/click?").size() == 2);
		assertEquals(1, received("/galsavan/click?", "where=x").size());
	}

	@Test
	public void callAdAsksAndDialsItsNumber() throws Exception {
		queryAndWait("call", "cpc");

		body().performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals("Galsavan call", shadowOf(ask).getTitle());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = startedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0212345678", call.getDataString());
		await(() -> received("/galsavan/click?").size() == 2);
		// Two where=body reports arrive, one for the tap and one for the confirmed call; the
		// cancel test below sees only the tap's report.
		assertEquals(2, received("/galsavan/click?", "campaignId=C-call", "where=body").size());
	}

	@Test
	public void cancelledCallDialsNothing() throws Exception {
		queryAndWait("call", "cpc");

		body().performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(ask.isShowing());
		assertNull(startedActivity());
		// This gives any late report time to arrive before the single report is counted.
		settle();
		assertEquals(1, received("/galsavan/click?").size());
	}

	@Test
	public void clickModeTwoDialsOnlyOnTheSecondClick() throws Exception {
		queryAndWait("call", "cpc");
		// Click mode is changed on the loaded ad after the query, so it applies only to the taps
		// below.
		AdView.adData.setClickMode("2");

		body().performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The first tap and confirm dials.
		assertEquals("tel:0212345678", startedActivity().getDataString());

		body().performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// In mode 2, the second tap and confirm starts no activity but still sends its reports,
		// which makes four in total.
		assertNull(startedActivity());
		await(() -> received("/galsavan/click?").size() == 4);
		assertEquals(4, received("/galsavan/click?").size());
	}

	/** The device's part: the ad's page has loaded in its web view. */
	static void pageLoaded(AdLayoutView layout) throws InterruptedException {
		// Fires the client's onPageFinished with the ad's content URL, then runs what it posted.
		shadowOf(layout.webView).getWebViewClient().onPageFinished(layout.webView, layout.adData.getContentUrl());
		idle();
	}

	static View closeButton(AdLayoutView layout) {
		// The close control is the second child of the popup layout.
		return ((ViewGroup) layout.popupLayout).getChildAt(1);
	}

	/** A click report names exactly this URL. */
	static boolean clickedAt(String url) {
		// The match uses endsWith, so it holds only when the encoded URL is the last parameter of
		// a body click report.
		return received("/galsavan/click?").stream().anyMatch(r -> r.endsWith("&where=body&click_url=" + encode(url)));
	}

	static Intent startedActivity() {
		// Robolectric removes the intent from its queue when it is returned, and returns null once
		// nothing more was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String encode(String url) {
		// Java's URLEncoder form encoding with UTF-8, matching how the click reports carry
		// click_url.
		return URLEncoder.encode(url, StandardCharsets.UTF_8);
	}
}
