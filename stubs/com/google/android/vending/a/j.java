// Stand-in for the Play licensing library's LicenseChecker (obfuscated name j): every check is refused as not licensed.
package com.google.android.vending.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class j {

    /** The library's Policy.NOT_LICENSED reason. */
    private static final int NOT_LICENSED = 0x231;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public j(Context context, u policy, String publicKey) {
        this.context = context;
    }

    /** checkAccess: the answer arrives later on the main thread, as the licensing service's would. */
    public synchronized void a(final n callback) {
        Log.i("LicenseChecker", "Checking licence for " + context.getPackageName());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("LicenseChecker", "Server response: not licensed");
                // Always refuses, ignoring the policy and the public key, whereas the library's
                // LicenseChecker can allow access from its policy or from a verified server
                // answer.
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }

    /** onDestroy: drops any answer not yet delivered. */
    public synchronized void a() {
        handler.removeCallbacksAndMessages(null);
    }
}
