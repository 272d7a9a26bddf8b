// Stand-in for the offers/points SDK's TapjoyConnect (obfuscated name f): keeps the points balance in this process; it is 0 unless a test sets it with setPoints.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class f {

    private static final String CURRENCY = "Points";

    private static f instance;
    private static int balance;
    private static int lastReported;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String appId;
    private m earnedNotifier;

    private f() {
    }

    /** Sets the points balance of the account. */
    public static synchronized void setPoints(int points) {
        balance = points;
    }

    /** requestTapjoyConnect. */
    public static synchronized void a(Context context, String appId, String secretKey) {
        if (instance == null) {
            instance = new f();
        }
        instance.appId = appId;
        // Only records the app id and ignores the secret key, where the real SDK connects to its
        // server.
        t.i("connect " + appId);
    }

    /** getTapjoyConnectInstance. */
    public static synchronized f a() {
        return instance;
    }

    /** setVideoNotifier: there are no videos here, so the notifier is never called. */
    public void a(ac notifier) {
    }

    /** setEarnedPointsNotifier. */
    public void a(m notifier) {
        earnedNotifier = notifier;
    }

    /** getTapPoints: reports any points earned since the last answer, then the balance. */
    public void a(final u notifier) {
        handler.post(new Runnable() {
            public void run() {
                int total;
                int earned;
                synchronized (f.class) {
                    total = balance;
                    earned = total - lastReported;
                    lastReported = total;
                }
                t.i("getTapPoints: " + total + " " + CURRENCY);
                if (earned > 0 && earnedNotifier != null) {
                    earnedNotifier.a(earned);
                }
                notifier.a(CURRENCY, total);
            }
        });
    }

    /** spendTapPoints. */
    public void a(final int amount, final v notifier) {
        handler.post(new Runnable() {
            public void run() {
                int total;
                synchronized (f.class) {
                    // Refusals are decided here from the local balance, where the real SDK gets
                    // the outcome from its server.
                    if (amount < 0 || amount > balance) {
                        total = -1;
                    } else {
                        balance -= amount;
                        lastReported = balance;
                        total = balance;
                    }
                }
                if (total < 0) {
                    t.i("spendTapPoints " + amount + ": balance too low");
                    notifier.b("Balance too low");
                } else {
                    t.i("spendTapPoints " + amount + ": " + total + " " + CURRENCY + " left");
                    notifier.b(CURRENCY, total);
                }
            }
        });
    }

    /** showOffers: the offer wall has no screen here; it is only logged. */
    public void b() {
        t.i("showOffers " + appId);
    }
}
