/*
 * Thin wrappers over android.util.Log at the verbose, debug and info levels; getProperty reads
 * settings such as the ad server host from System properties.
 */
package app.ads;

import android.util.Log;

/**
 * Log of the ad SDK, and the source of its settings: a setting is the System property of the
 * same name, null when unset.
 */
public class AdLog {

	private static final String TAG = "AdView";

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static String getProperty(String key) {
		return System.getProperty(key);
	}
}
