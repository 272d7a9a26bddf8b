/*
 * Supplies a per-device id. init loads it once from preferences, or on first run takes ANDROID_ID
 * or, failing that, a random UUID and saves it. getId then serves it from the static field.
 */
package com.misadex.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;

import java.util.UUID;

/**
 * The device id sent with the stats as "udid". It is kept in the "adlibr" preferences, so it stays
 * the same across runs.
 */
public class DeviceIdentifier {
	private static String id = null;

	public static synchronized void init(Context context) {
		// Later calls keep the id already loaded.
		if (id != null) return;

		SharedPreferences prefs = context.getSharedPreferences("adlibr", Context.MODE_PRIVATE);
		id = prefs.getString("udid", "");
		if (id.equals("")) {
			// Without an ANDROID_ID a random id is made once and kept.
			id = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
			if (id == null || id.equals("")) id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before init returns.
			prefs.edit().putString("udid", id).commit();
		}
	}

	/**
	 * "" until init has run.
	 */
	public static String getId() {
		return id == null ? "" : id;
	}
}
