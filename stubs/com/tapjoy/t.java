// Stand-in for the offers/points SDK's TapjoyLog (obfuscated name t).
package com.tapjoy;

import android.util.Log;

public class t {

    private static boolean enabled;

    /** enableLogging. */
    public static void a(boolean enable) {
        enabled = enable;
    }

    static void i(String msg) {
        if (enabled) {
            Log.i("TapjoyConnect", msg);
        }
    }
}
