// Stand-in for the in-app billing v1 sample's PurchaseObserver (obfuscated name l): its callbacks run on the observer's handler.
package com.android.billing;

import android.app.Activity;
import android.os.Handler;

public abstract class l {

    private final Handler handler;

    public l(Activity activity, Handler handler) {
        this.handler = handler;
    }

    /** onBillingSupported. */
    public abstract void a(boolean supported, String type);

    /** onPurchaseStateChange. */
    public abstract void a(h purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

    /** onRequestPurchaseResponse. */
    public abstract void a(e request, i responseCode);

    /** onRestoreTransactionsResponse. */
    public abstract void a(f request, i responseCode);

    final void post(Runnable callback) {
        handler.post(callback);
    }
}
