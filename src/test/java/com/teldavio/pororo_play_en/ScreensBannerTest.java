/*
 * Checks that main, song and habit each show exactly one ad banner, and that a paid pack removes
 * the banner from every screen. The pack is bought through the shop, reached from the song screen,
 * with `BillingService` set to report it paid. Screens are reached through the main screen's
 * buttons, with idle time for each transition.
 */
package com.teldavio.pororo_play_en;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.After;
import org.junit.Test;

import com.android.billing.BillingService;

/** The ad banner at the bottom of the main, song and habit screens, and its removal once the player has paid. */
public class ScreensBannerTest extends ScreensTest {

	@After
	public void unpay() {
		// The paid flag is kept by `BillingService` and outlives the test, so it is cleared after
		// each test.
		BillingService.setPaid("fish_20001", false);
	}

	/**
	 * Idles before and after opening the screen, so its opening work has run by the time the
	 * caller checks banners.
	 */
	private <T extends android.app.Activity> T fromMain(int button, Class<T> type) throws InterruptedException {
		main.get().findViewById(button).performClick();
		idle(700);
		T screen = openFromMain(type);
		idle(800);
		return screen;
	}

	@Test
	public void bannerShowsOnMainSongAndHabit() throws Exception {
		returningPlayer(50);
		PororoActivityMain m = launch();
		assertEquals(1, banners(m.getWindow().getDecorView()).size());
		// On the main screen, the banner sits directly in the view with id `main`.
		assertEquals(m.findViewById(R.id.main), banners(m.getWindow().getDecorView()).get(0).getParent());

		PororoActivitySong song = fromMain(R.id.btn_song, PororoActivitySong.class);
		assertEquals(1, banners(song.rootView).size());
		song.findViewById(R.id.btn_back).performClick();
		main.resume();

		PororoActivityHabit habit = fromMain(R.id.btn_habit, PororoActivityHabit.class);
		assertEquals(1, banners(habit.contentRoot).size());
	}

	@Test
	public void aPaidPackRemovesTheBannerFromEveryScreen() throws Exception {
		returningPlayer(50);
		PororoActivityMain m = launch();
		PororoActivitySong song = fromMain(R.id.btn_song, PororoActivitySong.class);
		assertEquals(1, banners(song.rootView).size());

		song.findViewById(R.id.btn_shop).performClick();
		controller(song).pause();
		PororoActivityShop shop = open(started(song, PororoActivityShop.class), PororoActivityShop.class);
		idle(100);
		BillingService.setPaid("fish_20001", true);
		// Builds the third row of the shop list and taps its child with id 2, with the pack
		// reported as paid.
		View row = shop.itemList.getAdapter().getView(2, null, shop.itemList);
		row.findViewById(2).performClick();
		idle(100);
		// 50 fish before the purchase, plus 2000 from the pack.
		assertEquals(2050, fish());
		shop.closeButton.performClick();

		// The banner is checked again after the song screen resumes, and after the main screen
		// resumes.
		controller(song).resume();
		assertEquals(0, banners(song.getWindow().getDecorView()).size());
		song.findViewById(R.id.btn_back).performClick();
		main.resume();
		assertEquals(0, banners(m.getWindow().getDecorView()).size());

		PororoActivityHabit habit = fromMain(R.id.btn_habit, PororoActivityHabit.class);
		assertEquals(0, banners(habit.getWindow().getDecorView()).size());
	}
}
