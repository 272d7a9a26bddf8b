/*
 * Tests the fish count of the main screen as it appears in the "UserData" prefs, in the alert
 * screens started and in the digit images. It covers the first-run grant of 150, restore from an
 * SD card backup, the daily bonus up to 200, the display past 9999, the cost of a call and the
 * backup files written on pause. Each test sets a line number first, because the backup files
 * start with it and are XOR-ed with it. reinstall wipes the prefs and the backup store singleton
 * but keeps the SD card, so the next start reads the backup.
 */
package com.teldavio.pororo_play_en;

import static com.teldavio.pororo_play_en.MainLaunchTest.close;
import static com.teldavio.pororo_play_en.MainLaunchTest.idle;
import static com.teldavio.pororo_play_en.MainLaunchTest.launch;
import static com.teldavio.pororo_play_en.MainLaunchTest.userData;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The fish wallet of the main screen: first run, restore, daily bonus, digits and the SD card backup. */
@RunWith(RobolectricTestRunner.class)
public class MainFishTest {
	private static final String LINE1 = "01055501234";
	private static final long DAY = 24L * 60 * 60 * 1000;

	private ActivityController<PororoActivityMain> controller;

	@Before
	public void setUp() throws Exception {
		// Drops the backup store singleton, which would otherwise keep the SD paths of the
		// previous test.
		MainLaunchTest.reset();
		Device.prepare(true);
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The line number is both the header and the XOR key of the backup files.
		shadowOf(phone).setLine1Number(LINE1);
	}

	@After
	public void tearDown() {
		close(controller);
	}

	/** launch and let the splash run to the main screen */
	private PororoActivityMain start() {
		controller = launch();
		idle(3000);
		return controller.get();
	}

	private static void returning(int fish, long lastConnect) {
		// A stored count, Banner on and a last_connect time stand for a returning user; how far
		// back last_connect lies decides whether a new date has begun.
		userData().edit().putInt("fish_count", fish).putBoolean("Banner", true).putLong("last_connect", lastConnect).commit();
	}

	/** the "mode" of every alert screen the activity started */
	private static List<Integer> alerts(Activity activity) {
		List<Integer> modes = new ArrayList<>();
		// Drains the queue of started intents, so a later call sees only the intents started
		// since.
		for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(PororoActivityAlert.class.getName())) {
				// An alert started without a "mode" extra is recorded as -1.
				modes.add(i.getIntExtra("mode", -1));
			}
		}
		return modes;
	}

	/** the count as the digit images show it, "." for the dot shown past 9999 */
	static String digits(Activity activity) {
		StringBuilder shown = new StringBuilder();
		// Reads from ten-thousands down to units and skips hidden digits, so 150 reads "150".
		for (int id : new int[] { R.id.number10000, R.id.number01000, R.id.number00100, R.id.number00010, R.id.number00001 }) {
			View v = activity.findViewById(id);
			if (v.getVisibility() != View.VISIBLE) continue;
			String name = activity.getResources().getResourceEntryName(shadowOf(v.getBackground()).getCreatedFromResId());
			// Each digit is the drawable's entry name after its first two characters, with n_dot
			// read as ".".
			shown.append(name.equals("n_dot") ? "." : name.substring(2));
		}
		return shown.toString();
	}

	private static File primaryBackup() {
		return new File(Environment.getExternalStorageDirectory(), ".vb/play/config.dll");
	}

	private static File secondaryBackup() {
		return new File(Environment.getExternalStorageDirectory(), ".android/system/play/config.dll");
	}

	/** the file format the app reads: the line number followed by the data, XOR-ed with the line number */
	private static byte[] xor(String plain) {
		byte[] buf = plain.getBytes(StandardCharsets.UTF_8);
		byte[] key = LINE1.getBytes(StandardCharsets.UTF_8);
		// The key repeats every key.length bytes; XOR-ing with the same key twice gives back the
		// plain bytes.
		for (int i = 0; i < buf.length; i++) buf[i] = (byte) (buf[i] ^ key[i % key.length]);
		return buf;
	}

	private static void writeBackup(String data) throws Exception {
		File file = primaryBackup();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Slash-separated fields after the line number; "777/false/3" restores fish_count 777,
			// Banner false and RewardCount 3.
			out.write(xor(LINE1 + data));
		}
	}

	/** the app's data is wiped (reinstall): preferences gone, new process, the SD card kept */
	private void reinstall() throws Exception {
		close(controller);
		// Drains the old activity's started intents so they are not counted against the next
		// start.
		alerts(controller.get());
		userData().edit().clear().commit();
		// The new backup store built at the next start reads the SD card afresh.
		MainLaunchTest.reset();
	}

	@Test
	public void firstRunGrants150FishWithTheFreeFishAlert() {
		PororoActivityMain main = start();

		assertEquals(150, userData().getInt("fish_count", -1));
		assertTrue(userData().getBoolean("Banner", false));
		// Exactly one alert is started, of mode 4.
		assertEquals(List.of(4), alerts(main));
		assertEquals("150", digits(main));
	}

	@Test
	public void aReadableBackupIsRestoredInsteadOfTheFirstRunGrant() throws Exception {
		writeBackup("777/false/3");
		PororoActivityMain main = start();

		assertEquals(777, userData().getInt("fish_count", -1));
		assertFalse(userData().getBoolean("Banner", true));
		assertEquals(3, userData().getInt("RewardCount", -1));
		assertEquals(List.of(), alerts(main));
		assertEquals("777", digits(main));
	}

	@Test
	public void aDamagedBackupFallsBackToTheFirstRunGrant() throws Exception {
		// Only two fields, so the backup is not used and the first-run grant applies.
		writeBackup("777/false");
		PororoActivityMain main = start();

		assertEquals(150, userData().getInt("fish_count", -1));
		assertTrue(userData().getBoolean("Banner", false));
		assertEquals(List.of(4), alerts(main));
	}

	@Test
	public void aNewDateAddsFortyFishWithTheDailyAlert() {
		// Two days back guarantees a different date whatever the time of day.
		returning(150, System.currentTimeMillis() - 2 * DAY);
		PororoActivityMain main = start();

		// 150 + 40 = 190, shown with the daily alert of mode 6.
		assertEquals(190, userData().getInt("fish_count", -1));
		assertEquals(List.of(6), alerts(main));
		assertEquals("190", digits(main));
	}

	@Test
	public void theDailyBonusStopsAt200AndOnlyTheMaxAlertShows() {
		returning(180, System.currentTimeMillis() - 2 * DAY);
		PororoActivityMain main = start();

		// 180 + 40 would be 220; the count stops at 200, and mode 5 replaces mode 6.
		assertEquals(200, userData().getInt("fish_count", -1));
		assertEquals(List.of(5), alerts(main));
	}

	@Test
	public void at200OrMoreTheNewDateAddsNothingAndShowsTheMaxAlert() {
		// At 250 the count is already over 200, so it is kept as it is.
		returning(250, System.currentTimeMillis() - 2 * DAY);
		PororoActivityMain main = start();

		assertEquals(250, userData().getInt("fish_count", -1));
		assertEquals(List.of(5), alerts(main));
	}

	@Test
	public void theSameDateAddsNothingAndShowsNoAlert() {
		// last_connect is now, so the date is the same.
		returning(150, System.currentTimeMillis());
		PororoActivityMain main = start();

		assertEquals(150, userData().getInt("fish_count", -1));
		assertEquals(List.of(), alerts(main));
	}

	@Test
	public void theCountIsDrawnWithDigitImagesAndRedrawnAfterACallIsPaid() throws Exception {
		returning(1234, System.currentTimeMillis());
		PororoActivityMain main = start();
		assertEquals("1234", digits(main));

		answerCall(main);
		// A paid call takes 5 fish: 1234 - 5 = 1229.
		assertEquals(1229, userData().getInt("fish_count", -1));
		assertEquals("1229", digits(main));
	}

	@Test
	public void over9999TheCountShowsNinesWithADotAndACallCostsNothing() throws Exception {
		returning(10000, System.currentTimeMillis());
		PororoActivityMain main = start();
		// Past 9999 the count shows four nines and then the dot.
		assertEquals("9999.", digits(main));

		answerCall(main);
		// The back button shows the main screen is back after the call, with the count untouched.
		assertEquals(View.VISIBLE, main.backButton.getVisibility());
		assertEquals(10000, userData().getInt("fish_count", -1));
		assertEquals("9999.", digits(main));
	}

	/** back on the main screen after answering the incoming call, as the call screen leaves it */
	private void answerCall(PororoActivityMain main) throws Exception {
		// The result code is set between pause and resume, as if the call screen had returned 1.
		controller.pause();
		PororoActivityMain.lastResultCode = 1;
		MainPororoTest.decoderKnowsTheVideoSize(main.gamePlayer);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void everyPauseMirrorsFishAndBannerToTheBackupThatAReinstallRestores() throws Exception {
		userData().edit().putInt("fish_count", 100).putBoolean("Banner", false).putLong("last_connect", System.currentTimeMillis() - 2 * DAY)
			.commit();
		start();
		// The daily bonus ran first: 100 + 40 = 140.
		assertEquals(140, userData().getInt("fish_count", -1));
		controller.pause();

		assertTrue(primaryBackup().isFile());
		// Both copies hold the same bytes: the line number, then fish 140, Banner false and
		// RewardCount 0.
		assertArrayEquals(xor(LINE1 + "140/false/0"), Files.readAllBytes(primaryBackup().toPath()));
		assertArrayEquals(xor(LINE1 + "140/false/0"), Files.readAllBytes(secondaryBackup().toPath()));

		reinstall();
		PororoActivityMain main = start();
		assertEquals(140, userData().getInt("fish_count", -1));
		assertFalse(userData().getBoolean("Banner", true));
		assertEquals(List.of(), alerts(main));
	}

	@Test
	public void theSecondCopyRestoresWhenTheFirstIsGone() throws Exception {
		returning(321, System.currentTimeMillis());
		start();
		controller.pause();
		// With the first copy deleted, the restore can only come from the second.
		assertTrue(primaryBackup().delete());

		reinstall();
		PororoActivityMain main = start();
		assertEquals(321, userData().getInt("fish_count", -1));
		assertEquals(List.of(), alerts(main));
	}
}
