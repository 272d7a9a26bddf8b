/*
 * Holds the shared helpers for the flip banner tests and the basic tests themselves. Banner comes
 * in two forms: the app launched as a user starts it, or the adapter built on a bare activity with
 * a handler that records answers. serve resets the test server's ads and records and points the
 * "adserver" property at its port. idle and idleFor advance Robolectric's main looper. await polls
 * in wall-clock time because the ad work runs on background threads, and settle waits a fixed
 * spell. The tests cover the first ad's flip, the 60 s refresh and what pauses it, tap, and long
 * press.
 */
package ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import com.misadex.core.AppBanner;
import com.misadex.project.ads.SubMisadexAdViewAdam;

import adserver.AdServer;
import adserver.FlipAds;
import app.ads.animation.Rotate3dAnimation;
import app.ads.task.AdCommandTask;

@RunWith(RobolectricTestRunner.class)
public class FlipBannerTest {

	/**
	 * The flip banner ("ADAM"): the adapter the main screen's banner shows, the app launched as a user does, or
	 * built directly on a bare activity with a handler of its own, with the answers it gives (0 ad, -1 none).
	 */
	static class Banner {
		/**
		 * Only Banner(boolean) sets this. It stays null for the app-launched banner.
		 */
		ActivityController<Activity> controller;
		final Activity activity;
		final SubMisadexAdViewAdam adam;
		final FlippableView flippable;
		/**
		 * Filled on the main looper by the handler bound in Banner(boolean). The app-launched
		 * banner leaves it empty.
		 */
		final List<Integer> answers = new ArrayList<>();

		/**
		 * The app's adapter, once the banner shows it and it has put up every ad it was brought (the mediation may
		 * query it more than once); the alert the app starts after its splash is set aside.
		 */
		Banner() throws Exception {
			activity = AppBanner.launch(AdServer.ADAM, "ADAM");
			// the phone gives the window in front the focus, which Robolectric does not by itself
			ShadowViewRootImpl root = Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl());
			root.callWindowFocusChanged(true);
			adam = AppBanner.adapter(SubMisadexAdViewAdam.class);
			// Child 0 of the adapter is the FlippableView that holds adView.
			flippable = (FlippableView) adam.getChildAt(0);
			// Waits until the banner shows the adapter, adView is idle, and image.png was fetched
			// once per ad request. Example: two ad requests need two image fetches.
			await(() -> {
				idleFor(100);
				// Locked because the server's threads append to requests.
				synchronized (FlipAds.requests) {
					return AppBanner.shows(adam) && !flippable.adView.isBusy()
							&& Collections.frequency(FlipAds.requests, "/flip/image.png") == adRequests();
				}
			});
			// 700 ms lets the last flip finish, as awaitFlip does.
			idleFor(700);
			// Drains every started intent, so a later assertOpened sees only what a click starts.
			while (shadowOf(activity).getNextStartedActivity() != null) {
			}
		}

		/** Built directly, on the screen or not. */
		Banner(boolean onScreen) {
			// setup takes the activity through create, start and resume.
			controller = Robolectric.buildActivity(Activity.class).setup();
			activity = controller.get();
			adam = new SubMisadexAdViewAdam(activity);
			flippable = (FlippableView) adam.getChildAt(0);
			// An off-screen banner is never attached to a window. The refusal test uses this for
			// inline MRAID.
			if (onScreen) {
				activity.setContentView(adam);
				controller.windowFocusChanged(true);
				idle();
			}
			// The handler runs on the main looper, so answers only grows while the looper is
			// idled, as await does.
			adam.bindToMisadexContainer(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					answers.add(msg.what);
				}
			});
		}

		/** Queries an ad and waits for the answer. */
		void query() throws InterruptedException {
			adam.query();
			await(() -> !answers.isEmpty());
		}

		/** Waits until an ad other than the one shown starts its flip, then lets the flip finish. */
		void awaitFlip() throws InterruptedException {
			Animation before = flippable.getAnimationHide();
			// Compares by identity: a new flip means a new hide animation object.
			await(() -> flippable.getAnimationHide() != before);
			assertTrue(flippable.getAnimationHide() != before);
			idleFor(700);
		}

		ImageView image() {
			return (ImageView) flippable.adView.getChildAt(0);
		}

		void tap() {
			// Both events share one down time so they form a single gesture.
			long down = SystemClock.uptimeMillis();
			touch(down, MotionEvent.ACTION_DOWN);
			idle();
			touch(down, MotionEvent.ACTION_UP);
			idle();
		}

		void longPress() {
			long down = SystemClock.uptimeMillis();
			touch(down, MotionEvent.ACTION_DOWN);
			// 1000 ms of looper time passes between down and up, where tap lets none pass.
			idleFor(1000);
			touch(down, MotionEvent.ACTION_UP);
			idle();
		}

		private void touch(long down, int action) {
			View target = flippable.adView;
			int[] at = new int[2];
			target.getLocationInWindow(at);
			// Touches the centre of adView in window coordinates, with no meta keys held.
			activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
					at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0));
		}
	}

	/**
	 * The stand-in server serves these ads in turn, numbered from 1, and has recorded nothing. The setting
	 * names the server of this test's sandbox: another graphics mode runs in another sandbox with its own.
	 */
	static void serve(String... ads) throws Exception {
		// AdServer.start gives the port. assertOpened reads this property back to build the
		// expected landing URL.
		System.setProperty("adserver", "127.0.0.1:" + AdServer.start());
		FlipAds.inventory.clear();
		FlipAds.inventory.addAll(Arrays.asList(ads));
		FlipAds.requests.clear();
		FlipAds.reports.clear();
		FlipAds.commands.clear();
		// served is private, so reflection resets it to 0 and numbering starts at 1 again.
		Field served = FlipAds.class.getDeclaredField("served");
		served.setAccessible(true);
		served.setInt(null, 0);
	}

	static long adRequests() {
		synchronized (FlipAds.requests) {
			// Counts only "/flip/ad?" requests. Image fetches are left out.
			return FlipAds.requests.stream().filter(r -> r.startsWith("/flip/ad?")).count();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper while the background work goes on, until done or 5 s have passed. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// The 5 s is wall-clock time, not looper time. The sleep lets background threads progress
		// between idles.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		// One more idle delivers posts from the last background step. A timeout returns without
		// failing and leaves it to the caller's assertions.
		idle();
	}

	/** Gives background work that would follow a little time, for checks that nothing came. */
	static void settle() throws InterruptedException {
		// 15 rounds of 20 ms, about 300 ms in all.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	static void assertOpened(Activity activity, int ad) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://" + System.getProperty("adserver") + "/flip/landing?ad=" + ad, intent.getDataString());
	}

	@Before
	public void setUp() throws Exception {
		// Every test starts with one inline image ad unless it calls serve again.
		serve("IMAGE inline");
	}

	@After
	public void tearDown() {
		AppBanner.close();
	}

	@Test
	public void receivedAdIsShownWithFlip() throws Exception {
		Banner banner = new Banner();
		assertTrue(AppBanner.shows(banner.adam));

		Animation hide = banner.flippable.getAnimationHide();
		Animation show = banner.flippable.getAnimationShow();
		assertTrue(hide instanceof Rotate3dAnimation && show instanceof Rotate3dAnimation);
		assertTrue(hide.hasEnded() && show.hasEnded());
		// The bitmap drawn is 320 px wide, taken from the fetched image.png.
		assertEquals(320, ((BitmapDrawable) banner.image().getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, banner.image().getVisibility());
		assertTrue(FlipAds.requests.contains("/flip/image.png"));
	}

	@Test
	public void loadResumesRefreshAndBatteryOrScreenPausesIt() throws Exception {
		Banner banner = new Banner();
		// the mediation queries its adapter once or more at the start
		long loads = adRequests();

		idleFor(60000);
		banner.awaitFlip();
		// One refresh has followed in 60 s.
		assertEquals(loads + 1, adRequests());

		banner.activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		// 61 s is longer than the refresh interval, so a request that should not come would show.
		idleFor(61000);
		settle();
		assertEquals(loads + 1, adRequests());
		banner.activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
		idleFor(60000);
		banner.awaitFlip();
		assertEquals(loads + 2, adRequests());

		banner.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idleFor(61000);
		settle();
		assertEquals(loads + 2, adRequests());
		banner.activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idleFor(60000);
		banner.awaitFlip();
		assertEquals(loads + 3, adRequests());
	}

	@Test
	public void tapOpensClickUrlReportsAndSendsClickCommand() throws Exception {
		Banner banner = new Banner();

		banner.tap();
		await(() -> FlipAds.reports.size() == 1 && FlipAds.commands.size() == 1);
		// the ad the banner holds, of those the mediation's queries brought
		String ad = FlipAds.reports.get(0);
		assertEquals(Arrays.asList(ad), FlipAds.reports);
		// The landing page opened is the one for the reported ad's number.
		assertOpened(banner.activity, Integer.parseInt(ad));
		assertEquals(Arrays.asList("click:" + ad), FlipAds.commands);
	}

	@Test
	public void longPressWithdrawsLocationConsentAndItsReleaseIsNoClick() throws Exception {
		Banner banner = new Banner();

		banner.longPress();
		await(() -> !FlipAds.commands.isEmpty());
		settle();
		// Only the withdraw command was sent: no click command, no activity started and no report.
		assertEquals(Arrays.asList(AdCommandTask.LOCATION_CONSENT_WITHDRAW), FlipAds.commands);
		assertNull(shadowOf(banner.activity).getNextStartedActivity());
		assertTrue(FlipAds.reports.isEmpty());
	}
}
