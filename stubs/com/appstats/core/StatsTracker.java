// Stand-in for the install/usage stats SDK: the start of tracking is written to android.util.Log.
package com.appstats.core;

import android.content.Context;
import android.util.Log;

public class StatsTracker {

    private static StatsTracker instance;

    private final Context context;
    private String appKey;

    private StatsTracker(Context context) {
        this.context = context;
    }

    public static synchronized StatsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new StatsTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSecretKey(String secretKey) {
    }

    public void start() {
        Log.i("StatsTracker", "tracking " + context.getPackageName() + " with app key " + appKey);
    }
}
