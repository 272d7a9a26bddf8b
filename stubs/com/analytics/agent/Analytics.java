// Stand-in for the analytics agent: sessions and events are written to android.util.Log.
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

public class Analytics {

    private static final String TAG = "Analytics";

    private static boolean reportingEnabled = true;
    private static int sessions;

    public static synchronized void startSession(Context context, String apiKey) {
        sessions++;
        Log.i(TAG, "session start " + context.getClass().getSimpleName() + " (" + sessions + " open, reporting "
                + (reportingEnabled ? "on" : "off") + ")");
    }

    public static synchronized void endSession(Context context) {
        if (sessions > 0) {
            sessions--;
        }
        Log.i(TAG, "session end " + context.getClass().getSimpleName() + " (" + sessions + " open)");
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event " + event);
    }

    public static synchronized void setReportingEnabled(boolean enabled) {
        reportingEnabled = enabled;
    }
}
