/*
 * Holds one static ActivityController that launch sets and close clears; shows and adapter read
 * the activity from it, so they work only between those two calls. Each launch resets the
 * mediation state and seeds its own config before starting the activity.
 */
package com.misadex.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.teldavio.pororo_play_en.Device;
import com.teldavio.pororo_play_en.PororoActivityMain;

/**
 * The main screen's banner as a user meets it: the launcher starts the app, whose cached config schedules one
 * network, and the mediation builds that network's view and shows it in the banner.
 */
public final class AppBanner {

	/**
	 * Set by launch and cleared by close.
	 */
	private static ActivityController<PororoActivityMain> app;

	private AppBanner() {
	}

	/** The device's part, a fresh config that schedules only the given network, then the launcher activity through its splash. */
	public static PororoActivityMain launch(int aid, String net) throws Exception {
		// The reset comes first so that an earlier test's config and views cannot leak into the
		// seeded one.
		MediationTest.reset();
		Application a = Device.prepare(true);
		long now = System.currentTimeMillis();
		// The seeded config lists only the given network: scheduled every 600 s and weighted 1.
		MediationTest.seed("{\"date\":" + now + ",\"now\":" + now + ",\"ads\":[{\"aid\":" + aid + ",\"net\":\"" + net + "\"}],"
			+ "\"setting\":[{\"aid\":" + aid + ",\"sec\":600}],\"maxi\":[{\"aid\":" + aid + ",\"w\":1}]}");
		// The activity is started with the package's launch intent, as the launcher would start
		// it.
		app = Robolectric.buildActivity(PororoActivityMain.class, a.getPackageManager().getLaunchIntentForPackage(a.getPackageName()))
			.setup();
		onScreen(app.get());
		// Five seconds of main-looper time lets the splash pass and the first ad be built.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return app.get();
	}

	/** The device's part: the activity's window is on screen, which Robolectric does not report by itself. */
	public static void onScreen(Activity activity) {
		try {
			Object root = activity.getWindow().getDecorView().getViewRootImpl();
			// The hidden dispatchAppVisibility method of the view root is called through
			// reflection; any reflection failure becomes an IllegalStateException.
			root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The network's view, once the mediation has built it for the banner. */
	public static <T extends AdView> T adapter(Class<T> type) throws Exception {
		// The test waits up to 10 s for the mediation to build a view of that type.
		MediationTest.idleUntil(() -> built(type) != null, 10000);
		return built(type);
	}

	/** Whether the banner shows the view, its fade-in over. */
	public static boolean shows(AdView view) {
		// Compares by identity with the view the banner currently shows.
		return MediationTest.shown(MediationTest.banner(app.get())) == view;
	}

	/** The user leaves the app. */
	public static void close() {
		// Refresh threads are stopped before the activity is torn down, and an activity that is
		// already destroyed is skipped; because app becomes null, a repeated close does nothing
		// more.
		MediationTest.stopRefreshThreads();
		if (app != null && !app.get().isDestroyed()) {
			app.pause().stop().destroy();
		}
		app = null;
	}

	private static <T extends AdView> T built(Class<T> type) {
		try {
			// Reads the controller's private adViews list and returns its first view of the type,
			// or null while none has been built.
			Field field = AdRotator.class.getDeclaredField("adViews");
			field.setAccessible(true);
			for (Object view : (List<?>) field.get(app.get().controller)) {
				if (type.isInstance(view)) {
					return type.cast(view);
				}
			}
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
