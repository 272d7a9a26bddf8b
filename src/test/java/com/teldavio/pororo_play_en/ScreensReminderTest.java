/*
 * Launches the main screen and leaves it with the back key. It then reads the shadow AlarmManager
 * and NotificationManager for the alarms left behind and for the notification that one of them
 * posts. It also counts the Analytics log lines that a launch from that notification writes. Each
 * test seeds the player with returningPlayer and starts with launch from ScreensTest, and leave
 * must come after launch because it drives the main controller that launch stored.
 */
package com.teldavio.pororo_play_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

/** The come-back reminders set when the player leaves, their notification, and the visit they bring. */
public class ScreensReminderTest extends ScreensTest {

	private AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** the player presses the back key on the main screen */
	private void leave() {
		main.get().onBackPressed();
		main.pause().stop().destroy();
	}

	private static long visitsFromTheNotification() {
		// Counts every line under the Analytics tag whose message is exactly this event, so a
		// second visit event would raise the count to 2 and fail assertEquals(1).
		return ShadowLog.getLogsForTag("Analytics").stream().filter(l -> l.msg.equals("event Pororo_Visit_From_Noti")).count();
	}

	@Test
	public void leavingSetsFourRemindersThatNotifyAndTheNextLaunchCancelsThem() throws Exception {
		returningPlayer(50);
		launch();
		// Read just before leave so each expected trigger is measured from the moment of leaving;
		// the 60 s tolerance below covers the gap between this reading and the app's own clock
		// reading.
		long left = System.currentTimeMillis();
		leave();

		List<ScheduledAlarm> set = shadowOf(alarms()).getScheduledAlarms();
		assertEquals(4, set.size());
		int[] days = { 5, 12, 19, 26 };
		for (int i = 0; i < 4; i++) {
			ScheduledAlarm alarm = set.get(i);
			assertEquals(AlarmManager.RTC, alarm.type);
			// Day 5, for example, is expected at left + 5 × 86 400 000 ms = left + 432 000 000 ms.
			long due = left + days[i] * AlarmManager.INTERVAL_DAY;
			assertTrue("day " + days[i], Math.abs(alarm.triggerAtTime - due) < 60000);
		}

		// Firing only the first alarm is enough to post the notification; its content intent must
		// target PororoActivityMain for the relaunch below.
		shadowOf(alarms()).fireAlarm(set.get(0));
		idle(100);
		Notification reminder = shadowOf(notifications()).getNotification(1023654);
		assertNotNull(reminder);
		Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(PororoActivityMain.class.getName(), opens.getComponent().getClassName());

		// Relaunching with the notification's own intent must remove the notification, cancel all
		// four alarms and log exactly one visit.
		launch(opens);
		assertNull(shadowOf(notifications()).getNotification(1023654));
		assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
		assertEquals(1, visitsFromTheNotification());
	}

	@Test
	public void onlyTheFirstLaunchWithinADayOfTheNotificationCountsAsAVisitFromIt() throws Exception {
		returningPlayer(50);
		// A notification time two days back is outside the one-day window, so this launch logs no
		// visit.
		userData().edit().putLong("NotiTime", System.currentTimeMillis() - 2 * AlarmManager.INTERVAL_DAY).commit();
		launch();
		leave();
		assertEquals(0, visitsFromTheNotification());

		// One hour back is inside the window; of the two launches that follow, only the first logs
		// the visit, so the count ends at 1 and not 2.
		userData().edit().putLong("NotiTime", System.currentTimeMillis() - AlarmManager.INTERVAL_HOUR).commit();
		launch();
		leave();
		launch();
		assertEquals(1, visitsFromTheNotification());
	}
}
