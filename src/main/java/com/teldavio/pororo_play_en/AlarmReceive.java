/*
 * A broadcast receiver that posts a reminder notification titled with the app label and then
 * records the posting time in the "UserData" preferences. On Android 8 and later it first creates
 * the "reminder" channel, which the builder requires there; older versions use the builder without
 * a channel.
 */
package com.teldavio.pororo_play_en;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Come-back reminder set by PororoActivityMain.finish(). It posts notification 1023654, which
 * opens the app, and stores the time in "NotiTime" so the next launch can count a visit from it.
 */
public class AlarmReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());

		// With request code 0 and flags 0, later alarms reuse the same PendingIntent for the main
		// activity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, PororoActivityMain.class), 0);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists only updates its name, so calling this on
			// every alarm keeps a single channel.
			notiManager.createNotificationChannel(
					new NotificationChannel("reminder", title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "reminder");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.pororo_96)
				.setContentTitle(title)
				.setContentText("Pororo is waiting for you! Come and play.")
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// A fixed id means a new reminder replaces an earlier one still showing instead of
		// stacking.
		notiManager.notify(1023654, builder.build());

		// PororoActivityMain.onStart counts a launch within a day of this time as a visit from
		// the notification.
		SharedPreferences.Editor editor = context.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
		editor.putLong("NotiTime", System.currentTimeMillis());
		// commit writes synchronously, so the time is stored before the receiver returns.
		editor.commit();
	}
}
