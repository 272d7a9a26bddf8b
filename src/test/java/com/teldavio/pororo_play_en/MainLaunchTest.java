/*
 * Starts the main activity from the launcher intent under Robolectric and checks the start-up
 * paths. These are the two splash layouts and their timing, the expansion file download dialog
 * against a local HttpServer, the licence dialogs, the missing-SD-card dialog and the offline
 * dialog. idle moves the main looper's clock for the splash timers, while waitFor lets real time
 * pass for the app's own threads. reset, launch, idle, close and userData also serve MainFishTest.
 * tearDown closes the activity, stops the server and clears expansion.url so that nothing leaks
 * into the next test.
 */
package com.teldavio.pororo_play_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teldavio.utils.SoundManager;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

/** Launch, expansion download, licence, missing SD card and offline notice of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainLaunchTest {
	private ActivityController<PororoActivityMain> controller;
	private HttpServer server;
	/**
	 * A cached pool, because the first request's handler blocks on a latch and a later request
	 * needs a thread of its own.
	 */
	private final ExecutorService serverThreads = Executors.newCachedThreadPool();

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@After
	public void tearDown() {
		close(controller);
		// stop(0) closes the server at once without waiting for open exchanges.
		if (server != null) server.stop(0);
		// shutdownNow interrupts a handler still blocked on the latch.
		serverThreads.shutdownNow();
		// The download test points the app at the local server through this property.
		System.clearProperty("expansion.url");
	}

	/** the backup store is a process-wide singleton that keeps the SD card paths of the test that made it */
	static void reset() throws Exception {
		Field instance = PlayBackupStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** the launcher intent of the manifest, as the device starts the app; returns once onResume has run */
	static ActivityController<PororoActivityMain> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs the activity through create, start, resume and visible before it returns.
		return Robolectric.buildActivity(PororoActivityMain.class, intent).setup();
	}

	static void idle(long ms) {
		// Advances the main looper's clock and runs every task due within ms; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** lets the app's own threads run (real time) while the main looper handles what they post */
	static boolean waitFor(BooleanSupplier done, long realMs) throws InterruptedException {
		long end = System.currentTimeMillis() + realMs;
		while (!done.getAsBoolean()) {
			// Returns false on timeout and leaves the assertion to the caller.
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(5);
			// idle() runs only the tasks already due; it does not move the looper clock.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}

	static void close(ActivityController<PororoActivityMain> controller) {
		// Skips a null controller (the test ended before launch) and an activity that is already
		// destroyed, so a closed activity is not destroyed twice.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	static SharedPreferences userData() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("UserData", Context.MODE_PRIVATE);
	}

	static SoundPool soundPool() throws Exception {
		// soundPool is a private static of SoundManager, so it is read by reflection.
		Field pool = SoundManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		return (SoundPool) pool.get(null);
	}

	static AlertDialog shownDialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Matches only a showing AlertDialog with exactly this title; dialogs that were shown
			// and then dismissed are skipped.
			if (d instanceof AlertDialog && d.isShowing() && title.contentEquals(((ShadowAlertDialog) shadowOf(d)).getTitle())) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile and wifi both report DISCONNECTED, so the app finds no network on either.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
				NetworkInfo.State.DISCONNECTED));
		}
	}

	@Test
	public void launchShowsWhaleThenPororoWithVoiceThenUnlockedMainWithPlayer() throws Exception {
		Device.prepare(true);
		controller = launch();
		PororoActivityMain main = controller.get();

		// Right after launch, only the whale splash is up.
		assertEquals(View.VISIBLE, main.splashWhaleLayout.getVisibility());
		assertEquals(View.INVISIBLE, main.splashPororoLayout.getVisibility());
		assertTrue(PororoActivityMain.splashShowing);

		// After 1.5 s of looper time the Pororo splash replaces it with its voice, and the player
		// does not exist yet.
		idle(1500);
		assertEquals(View.INVISIBLE, main.splashWhaleLayout.getVisibility());
		assertEquals(View.VISIBLE, main.splashPororoLayout.getVisibility());
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.pororo_speaks));
		assertNull(main.gamePlayer);

		// After 3 s the splash is gone, input is unlocked and the player is set to the expansion
		// file.
		idle(1500);
		assertEquals(View.INVISIBLE, main.splashWhaleLayout.getVisibility());
		assertEquals(View.INVISIBLE, main.splashPororoLayout.getVisibility());
		assertFalse(PororoActivityMain.splashShowing);
		assertFalse(main.inputLocked);
		assertNotNull(main.gamePlayer);
		assertEquals(Uri.parse("file://" + Device.expansionFile(main.getApplication())), shadowOf(main.gamePlayer).getSourceUri());
	}

	@Test
	public void shakingThePhoneDuringTheSplashLetsTheSplashGoOn() throws Exception {
		Device.prepare(true);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		controller = launch();
		// Two readings of -19 and 19 on x, 120 ms apart in real time, are sent while the splash
		// shows, and the splash must go on regardless.
		for (float x : new float[] { -19f, 19f }) {
			Thread.sleep(120);
			shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, 0f, 9.8f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		}
		assertTrue(PororoActivityMain.splashShowing);

		idle(3000);
		assertNotNull(controller.get().gamePlayer);
	}

	@Test
	public void missingExpansionFileIsDownloadedWithProgressPauseAndResumeThenTheSplashGoesOn() throws Exception {
		Application app = Device.prepare(false);
		File obb = Device.expansionFile(app);
		// A 256 KiB body; the first response sends a quarter of it, then stalls until rest is
		// released.
		byte[] body = new byte[256 * 1024];
		CountDownLatch rest = new CountDownLatch(1);
		AtomicInteger requests = new AtomicInteger();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/main.obb", exchange -> {
			// Any later request, made when the download resumes, gets the whole body in one go.
			boolean first = requests.incrementAndGet() == 1;
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (first) {
					out.write(body, 0, body.length / 4);
					out.flush();
					rest.await(20, TimeUnit.SECONDS);
					out.write(body, body.length / 4, body.length - body.length / 4);
				} else {
					out.write(body);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		server.setExecutor(serverThreads);
		server.start();
		// Port 0 made the server pick a free port; the property tells the app where to download
		// from.
		System.setProperty("expansion.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/main.obb");

		// the phone has been on for a minute: the download reports its progress every 500 ms of uptime
		idle(60000);
		controller = launch();
		PororoActivityMain main = controller.get();
		Dialog dialog = main.downloadDialog;
		assertNotNull(dialog);
		TextView percent = dialog.findViewById(R.id.progressAsPercentage);
		// Waits in real time because the download runs on its own thread.
		assertTrue(waitFor(() -> percent.getText().length() > 0, 10000));
		assertTrue(dialog.isShowing());
		assertTrue(percent.getText().toString().endsWith("%"));
		assertTrue(((ProgressBar) dialog.findViewById(R.id.progressBar)).getProgress() > 0);
		assertTrue(((TextView) dialog.findViewById(R.id.progressAsFraction)).getText().toString().contains("MB"));

		Button pause = dialog.findViewById(R.id.pauseButton);
		assertEquals(app.getString(R.string.text_button_pause), pause.getText().toString());
		// The click flips the button's label to resume; releasing the latch afterwards lets the
		// stalled transfer finish, so the app's paused status can show.
		pause.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.text_button_resume), pause.getText().toString());
		rest.countDown();
		TextView status = dialog.findViewById(R.id.statusText);
		assertTrue(waitFor(() -> app.getString(R.string.state_paused_by_request).contentEquals(status.getText()), 10000));
		// A paused download leaves no file at the final path.
		assertFalse(obb.exists());

		// Looper time does not advance the splash while the file is missing; it stays on the
		// whale.
		idle(3000);
		assertEquals(View.VISIBLE, main.splashWhaleLayout.getVisibility());
		assertNull(main.gamePlayer);

		// The second click resumes the download: the next request gets all 256 KiB, the dialog
		// closes and the splash moves on to Pororo.
		pause.performClick();
		assertTrue(waitFor(() -> !dialog.isShowing(), 10000));
		assertEquals(body.length, obb.length());
		assertEquals(View.VISIBLE, main.splashPororoLayout.getVisibility());

		idle(1500);
		assertNotNull(main.gamePlayer);
		assertEquals(Uri.parse("file://" + obb), shadowOf(main.gamePlayer).getSourceUri());
	}

	@Test
	public void launchRunsTheLicenceCheckAndTheRefusalOffersBuyOrQuitWhereQuitFinishes() throws Exception {
		Device.prepare(true);
		controller = launch();
		PororoActivityMain main = controller.get();

		// In this setup the licence check refuses at launch, and its dialog is found by its title.
		AlertDialog dialog = shownDialog(main.getString(R.string.unlicensed_dialog_title));
		assertNotNull(dialog);
		assertEquals(main.getString(R.string.unlicensed_dialog_body), ((ShadowAlertDialog) shadowOf(dialog)).getMessage().toString());
		assertEquals(main.getString(R.string.buy_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(main.getString(R.string.quit_button), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		// Quit finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void buyOnTheLicenceDialogOpensTheStorePageOfTheApp() throws Exception {
		Device.prepare(true);
		controller = launch();
		PororoActivityMain main = controller.get();

		AlertDialog dialog = shownDialog(main.getString(R.string.unlicensed_dialog_title));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The store intent's data ends with details?id= followed by the package name.
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("details?id=" + main.getPackageName()));
		assertTrue(main.isFinishing());
	}

	@Test
	public void aRetryRefusalOffersRetryWhichRunsTheCheckAgain() throws Exception {
		Device.prepare(true);
		controller = launch();
		PororoActivityMain main = controller.get();
		// The first refusal is dismissed so that the retry dialog becomes the latest one.
		shownDialog(main.getString(R.string.unlicensed_dialog_title)).dismiss();

		// The listener is called directly with refusal code 291.
		new LicenseResultListener(main).dontAllow(291);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(retry.isShowing());
		assertEquals(main.getString(R.string.unlicensed_dialog_retry_body), ((ShadowAlertDialog) shadowOf(retry)).getMessage().toString());
		assertEquals(main.getString(R.string.retry_button), retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		// Retry runs the check again; it refuses again with the buy dialog, and the activity stays
		// open.
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(again.isShowing());
		assertEquals(main.getString(R.string.buy_button), again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void withoutSdCardTheDialogSaysSoAndCloseFinishes() throws Exception {
		Device.prepare(true);
		// Set after prepare, which mounts the storage, so the removed state is what the app sees.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		controller = launch();
		PororoActivityMain main = controller.get();

		AlertDialog dialog = shownDialog("Network");
		assertNotNull(dialog);
		assertEquals("SD Card Does Not Exist", ((ShadowAlertDialog) shadowOf(dialog)).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		Button close = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Close", close.getText().toString());

		close.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void offlineAfterTheSplashShowsTheInternetDialogWhoseCancelFinishes() throws Exception {
		Device.prepare(true);
		offline();
		controller = launch();
		PororoActivityMain main = controller.get();
		// The offline dialog does not appear while the splash is still running.
		assertNull(shownDialog("인터넷"));

		idle(3000);
		AlertDialog dialog = shownDialog("인터넷");
		assertNotNull(dialog);
		assertEquals("인터넷 연결을 확인해 주세요~!!", ((ShadowAlertDialog) shadowOf(dialog)).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void offlineOkOpensTheWirelessSettingsAndFinishes() throws Exception {
		Device.prepare(true);
		offline();
		controller = launch();
		PororoActivityMain main = controller.get();
		idle(3000);

		shownDialog("인터넷").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		// Skips any other intents started in the meantime until the wireless settings one; next is
		// null if none matched.
		do {
			next = shadowOf(main).getNextStartedActivity();
		} while (next != null && !Settings.ACTION_WIRELESS_SETTINGS.equals(next.getAction()));
		assertNotNull(next);
		assertTrue(main.isFinishing());
	}

	@Test
	public void offlineWithTheBannerOffShowsNoInternetDialog() throws Exception {
		Device.prepare(true);
		offline();
		// A returning user with Banner off gets no internet dialog, even offline.
		userData().edit().putLong("last_connect", System.currentTimeMillis()).putInt("fish_count", 150).putBoolean("Banner", false).commit();
		controller = launch();
		idle(3000);

		assertNull(shownDialog("인터넷"));
		assertFalse(controller.get().isFinishing());
	}
}
