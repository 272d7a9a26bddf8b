// Stand-in for the in-app billing v1 sample's ResponseHandler (obfuscated name n): hands each answer to the registered observer.
package com.android.billing;

public class n {

    private static l observer;

    /** register. */
    public static synchronized void a(l purchaseObserver) {
        observer = purchaseObserver;
    }

    /** unregister. */
    public static synchronized void b(l purchaseObserver) {
        if (observer == purchaseObserver) {
            observer = null;
        }
    }

    static void billingSupported(final boolean supported, final String type) {
        final l o = observer();
        if (o != null) {
            o.post(new Runnable() {
                public void run() {
                    o.a(supported, type);
                }
            });
        }
    }

    static void requestPurchaseResponse(final e request, final i responseCode) {
        final l o = observer();
        if (o != null) {
            o.post(new Runnable() {
                public void run() {
                    o.a(request, responseCode);
                }
            });
        }
    }

    static void purchaseStateChange(final h state, final String itemId, final long purchaseTime, final String developerPayload) {
        final l o = observer();
        if (o != null) {
            o.post(new Runnable() {
                public void run() {
                    o.a(state, itemId, 1, purchaseTime, developerPayload);
                }
            });
        }
    }

    static void restoreTransactionsResponse(final f request, final i responseCode) {
        final l o = observer();
        if (o != null) {
            o.post(new Runnable() {
                public void run() {
                    o.a(request, responseCode);
                }
            });
        }
    }

    private static synchronized l observer() {
        return observer;
    }
}
