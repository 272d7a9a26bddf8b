/*
 * Each screen test gets an Application from Device.prepare and a looper clock advanced by hand
 * through idle. It also gets Robolectric controllers for the main screen (main) and for every
 * screen opened later (opened), which closeScreens tears down after each test. Tests seed the
 * UserData preferences with returningPlayer, start the main screen through the splash with launch,
 * and move between screens with openFromMain, comeBack and started. They read results through
 * fish, digits, banners and sounds. The @Config on this class installs PhoneSurface as the
 * SurfaceView shadow for every subclass.
 */
package com.teldavio.pororo_play_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import com.misadex.core.AdContainer;
import com.teldavio.utils.SoundManager;

/** What the screen tests share: the phone, the launch through the splash, and the screens the app opens on top. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreensTest.PhoneSurface.class)
public abstract class ScreensTest {
	Application app;
	ActivityController<PororoActivityMain> main;
	/**
	 * Controllers in the order they were opened, so controller() can find the one behind an
	 * Activity and closeScreens can destroy each.
	 */
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	@Before
	public void phone() throws Exception {
		app = Device.prepare(true);
		// the video decoder reports the picture size before it reports the player prepared
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.postEvent((mp, smp) -> {
			MediaPlayer.OnVideoSizeChangedListener listener = ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener");
			if (listener != null) listener.onVideoSizeChanged(mp, 480, 720);
		}));
		// The sound pool is a static field of SoundManager, so plays from an earlier test would
		// otherwise still be listed.
		sounds().clearPlayed();
	}

	@After
	public void closeScreens() {
		for (ActivityController<? extends Activity> c : opened) {
			// Screens a test has already destroyed, as leave does for main, are skipped so no
			// controller is driven through its lifecycle twice.
			if (!c.get().isDestroyed()) c.pause().stop().destroy();
		}
		if (main != null && !main.get().isDestroyed()) main.pause().stop().destroy();
	}

	SharedPreferences userData() {
		return app.getSharedPreferences("UserData", 0);
	}

	/** a player who was here earlier today, has seen every tutorial and owns the given fish */
	void returningPlayer(int fish) {
		// The false tutorial flags are what let a tap charge fish; tests that need a tutorial
		// remove those keys again.
		userData().edit().putInt("fish_count", fish).putLong("last_connect", System.currentTimeMillis())
			.putBoolean("Banner", true).putBoolean("first_call", false).putBoolean("first_song", false)
			.putBoolean("first_habit", false).commit();
	}

	int fish() {
		// Returns -1 when no fish_count is stored.
		return userData().getInt("fish_count", -1);
	}

	/** the launcher starts the main screen and the splash runs out */
	PororoActivityMain launch() {
		return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	PororoActivityMain launch(Intent intent) {
		// setup() runs create, start and resume and makes the screen visible; 5 s of looper time
		// then lets the splash run out before the test touches the screen.
		main = Robolectric.buildActivity(PororoActivityMain.class, intent).setup();
		idle(5000);
		return main.get();
	}

	static void idle(long ms) {
		// Tasks posted with a delay run only as this clock passes their time, so every wait in
		// these tests goes through here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** lets the clock run in small steps while the app's threads catch up, until the condition holds */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Limited to 10 s of real time; each round sleeps 5 ms so other threads can run, then
		// advances the looper clock 50 ms, and the final assert reports what when the condition
		// never held.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			idle(50);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** runs the main looper, the clock standing still, until a worker thread's hand-over has made the condition hold */
	static void settle(String what, BooleanSupplier condition) throws InterruptedException {
		// Unlike waitFor, idle() runs only tasks already due, so timed app work doesn't advance
		// while this waits for a worker thread's post.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(what, condition.getAsBoolean());
	}

	/** the screen that the given one started last, of the expected kind */
	static Intent started(Activity from, Class<? extends Activity> type) {
		// getNextStartedActivity removes the intent it returns, so a second started call for the
		// same start fails the assertNotNull.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(type.getSimpleName() + " started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** opens a screen and waits until its worker thread has put the content in place of the loading view */
	<T extends Activity> T open(Intent intent, Class<T> type) throws InterruptedException {
		// Added before waiting, so closeScreens destroys this screen even when settle fails.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		T screen = c.get();
		View loading = screen.findViewById(R.id.loading);
		// Screens without a loading view return at once; otherwise settle waits up to 10 s of real
		// time for it to stop being visible.
		if (loading != null) settle(type.getSimpleName() + " shown", () -> loading.getVisibility() != View.VISIBLE);
		return screen;
	}

	/** the screen the main screen starts, opened over it */
	<T extends Activity> T openFromMain(Class<T> type) throws InterruptedException {
		Intent intent = started(main.get(), type);
		// Main pauses before the new screen is built, so the old screen pauses before the new one
		// resumes.
		main.pause();
		return open(intent, type);
	}

	/** the player goes to another screen and comes back to this one */
	void comeBack(Activity screen) {
		// Works only for screens built by open; main is not in opened, so passing the main screen
		// ends in the "not opened" error.
		controller(screen).pause().stop().restart().resume();
		idle(100);
	}

	<T extends Activity> ActivityController<T> controller(T screen) {
		for (ActivityController<? extends Activity> c : opened) {
			if (c.get() == screen) {
				@SuppressWarnings("unchecked")
				ActivityController<T> t = (ActivityController<T>) c;
				return t;
			}
		}
		throw new AssertionError("not opened: " + screen);
	}

	/** the sounds the app's sound pool has played */
	static ShadowSoundPool sounds() {
		// getInstance is called first so the static soundPool exists before reflection reads it.
		SoundManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "soundPool");
		return shadowOf(pool);
	}

	/** the fish count as the visible digit images show it ("+" for the dot past 9999) */
	static String digits(View root) {
		StringBuilder digits = new StringBuilder();
		// Places run from ten-thousands down to ones; a place that is hidden or has no background
		// adds nothing.
		for (int id : new int[] { R.id.number10000, R.id.number01000, R.id.number00100, R.id.number00010, R.id.number00001 }) {
			View v = root.findViewById(id);
			Drawable background = v.getBackground();
			if (v.getVisibility() != View.VISIBLE || background == null) continue;
			String name = root.getResources().getResourceEntryName(shadowOf(background).getCreatedFromResId());
			// The replacements run in order: "shop_" is dropped, "n_dot" becomes "+", then "n_" is
			// dropped, so four nines and the dot read "9999+".
			digits.append(name.replace("shop_", "").replace("n_dot", "+").replace("n_", ""));
		}
		return digits.toString();
	}

	/** the ad banners shown in a view tree */
	static List<AdContainer> banners(View root) {
		List<AdContainer> found = new ArrayList<>();
		// A hidden view hides its whole subtree, so the walk stops there and banners inside a
		// hidden container are not counted.
		if (root.getVisibility() != View.VISIBLE) return found;
		if (root instanceof AdContainer) found.add((AdContainer) root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(banners(((ViewGroup) root).getChildAt(i)));
		}
		return found;
	}

	/** the phone gives the screen's video view its surface */
	static void surfaceCreated(Activity screen) {
		SurfaceHolder holder = ((SurfaceView) screen.findViewById(R.id.surface_view)).getHolder();
		// The callbacks are copied first, so a callback that adds or removes callbacks doesn't
		// disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}

	/** A video view as a phone has it: its holder always has a frame, empty until the surface is laid out. */
	@Implements(SurfaceView.class)
	public static class PhoneSurface extends ShadowSurfaceView {
		/** the size the app last fixed the surface to */
		Rect fixedSize;
		/**
		 * getSurfaceFrame always returns a new empty Rect, and setFixedSize stores its size in
		 * fixedSize for the tests to read.
		 */
		private final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Rect getSurfaceFrame() {
				return new Rect();
			}

			@Override
			public void setFixedSize(int width, int height) {
				fixedSize = new Rect(0, 0, width, height);
			}
		};

		/**
		 * Every call returns this one holder, so fixedSize holds whatever the app last set through
		 * it.
		 */
		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}
}
