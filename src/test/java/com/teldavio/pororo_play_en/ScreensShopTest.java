/*
 * Opens the shop and info screens from a launched main screen. The tests check the fish count in
 * the UserData preferences against the digit images, the effect of tapping list rows, and the
 * points read back when the shop returns to the front. Whether a purchase succeeds is set through
 * BillingService.setPaid before a tap. The @After method resets both products and sets the points
 * back to 0, because these calls go to the classes and not to one test's objects, so their values
 * would carry into the next test.
 */
package com.teldavio.pororo_play_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.android.billing.BillingService;

/** The shop: the fish count, free fish from the offers wall, the paid packs, and the info screen next to it. */
public class ScreensShopTest extends ScreensTest {

	@After
	public void unpay() {
		BillingService.setPaid("fish_infinite1", false);
		BillingService.setPaid("fish_20001", false);
		com.tapjoy.f.setPoints(0);
	}

	private PororoActivityShop shopFromMain() throws InterruptedException {
		// The click only records a start intent; openFromMain then builds the shop from it,
		// pausing main first.
		main.get().findViewById(R.id.btn_shop).performClick();
		PororoActivityShop shop = openFromMain(PororoActivityShop.class);
		idle(100);
		return shop;
	}

	/** taps the button of a row of the shop's list */
	private static void tapRow(PororoActivityShop shop, int row) {
		// Builds the row's view straight from the adapter and clicks the child whose id equals the
		// row index, so these tests rely on row buttons carrying ids 0, 1, …: row 0 opens the
		// offers and row 1 is the unlimited-fish pack.
		View item = shop.itemList.getAdapter().getView(row, null, shop.itemList);
		item.findViewById(row).performClick();
		idle(100);
	}

	@Test
	public void shopShowsTheFishCountAndCloses() throws Exception {
		returningPlayer(1234);
		launch();
		PororoActivityShop shop = shopFromMain();
		// Digit places the app leaves hidden or blank add nothing to the string, so 1234 fish read
		// "1234".
		assertEquals(6, shop.itemList.getAdapter().getCount());
		assertEquals("1234", digits(shop.rootView));

		shop.closeButton.performClick();
		assertTrue(shop.isFinishing());
	}

	@Test
	public void freeFishRowOpensTheOffersAndCreditsTheirPoints() throws Exception {
		returningPlayer(50);
		launch();
		PororoActivityShop shop = shopFromMain();
		tapRow(shop, 0);
		assertTrue(ShadowLog.getLogsForTag("TapjoyConnect").stream().anyMatch(l -> l.msg.startsWith("showOffers")));

		// The points are set after the tap and are read only when the shop comes back to the
		// front: 50 + 30 = 80, in the preference and in the digits, and the toast names the 30.
		com.tapjoy.f.setPoints(30);
		comeBack(shop);
		assertEquals(80, fish());
		assertEquals("80", digits(shop.rootView));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("30"));
	}

	@Test
	public void pointsOfEveryTripToTheWallAreCreditedOnce() throws Exception {
		returningPlayer(50);
		launch();
		PororoActivityShop shop = shopFromMain();
		// the wall's balance after each trip: what the shop left unspent plus 26, 15 and 20 earned
		com.tapjoy.f.setPoints(26);
		comeBack(shop);
		// Trace: 50 + 26 = 76, then only the 15 newly earned are added (91), then only the 20
		// (111); the last return brings no new points and leaves 111.
		assertEquals(76, fish());
		com.tapjoy.f.setPoints(26 + 15);
		comeBack(shop);
		assertEquals(91, fish());
		com.tapjoy.f.setPoints(15 + 20);
		comeBack(shop);
		assertEquals(111, fish());

		comeBack(shop);
		assertEquals(111, fish());
	}

	@Test
	public void anUnpaidPurchaseCreditsNothing() throws Exception {
		returningPlayer(50);
		launch();
		PororoActivityShop shop = shopFromMain();
		// Row 1 without setPaid: the fish, the Banner flag and ultimate_fish keep their values and
		// the shop stays open.
		tapRow(shop, 1);

		assertEquals(50, fish());
		assertTrue(userData().getBoolean("Banner", true));
		assertFalse(userData().getBoolean("ultimate_fish", false));
		assertFalse(shop.isFinishing());
	}

	@Test
	public void paidUnlimitedFishAddsAHundredThousandTurnsTheBannerOffAndHidesTheShop() throws Exception {
		returningPlayer(50);
		PororoActivityMain m = launch();
		assertEquals(1, banners(m.getWindow().getDecorView()).size());
		PororoActivityShop shop = shopFromMain();

		BillingService.setPaid("fish_infinite1", true);
		tapRow(shop, 1);
		// 50 + 100 000 = 100 050; the main screen's five digit places then read "9999+", four
		// nines and the dot.
		assertEquals(100050, fish());
		assertFalse(userData().getBoolean("Banner", true));
		assertTrue(shop.isFinishing());

		// Only after main resumes does it show the purchase: shop button invisible and no
		// AdContainer left in its tree.
		main.resume();
		assertEquals(View.INVISIBLE, m.findViewById(R.id.btn_shop).getVisibility());
		assertEquals(0, banners(m.getWindow().getDecorView()).size());
		assertEquals("9999+", digits(m.getWindow().getDecorView()));
	}

	@Test
	public void anEarlierPurchaseIsRestoredOnTheFirstVisitOnly() throws Exception {
		returningPlayer(50);
		launch();
		// Paid before the shop opens, so the shop applies the purchase on its own at the first
		// visit, with no tap, and closes.
		BillingService.setPaid("fish_infinite1", true);
		PororoActivityShop shop = shopFromMain();
		assertEquals(100050, fish());
		assertTrue(userData().getBoolean("ultimate_fish", false));
		assertTrue(shop.isFinishing());

		// Main is resumed and paused again before the second click; the second visit must not add
		// another 100 000, so the count stays 100 050 and the shop stays open.
		main.resume();
		main.pause();
		main.get().findViewById(R.id.btn_shop).performClick();
		PororoActivityShop again = openFromMain(PororoActivityShop.class);
		idle(100);
		assertEquals(100050, fish());
		assertFalse(again.isFinishing());
	}

	@Test
	public void infoScreenOpensAndCloses() throws Exception {
		returningPlayer(50);
		PororoActivityMain m = launch();
		m.findViewById(R.id.btn_info).performClick();
		PororoActivityInfo info = openFromMain(PororoActivityInfo.class);
		assertTrue(info.infoList.isShown());
		assertEquals(1, info.infoList.getChildCount());

		// The back key alone leaves the info screen open; only its close button finishes it.
		info.onBackPressed();
		assertFalse(info.isFinishing());
		info.closeButton.performClick();
		assertTrue(info.isFinishing());
	}
}
