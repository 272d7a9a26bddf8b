// Stand-in for the in-app billing v1 sample's BillingService: billing is supported, but no purchase is paid unless a test marks its product paid with setPaid(productId, true).
package com.android.billing;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class BillingService {

    private static final String TAG = "BillingService";

    /** Products the account has paid for. */
    private static final Set<String> paidProducts = new LinkedHashSet<String>();

    private Context context;

    /** Marks a product as paid (its purchase requests succeed) or as not paid. */
    public static synchronized void setPaid(String productId, boolean paid) {
        if (paid) {
            paidProducts.add(productId);
        } else {
            paidProducts.remove(productId);
        }
    }

    private static synchronized boolean isPaid(String productId) {
        return paidProducts.contains(productId);
    }

    private static synchronized String[] paid() {
        return paidProducts.toArray(new String[0]);
    }

    /** setContext. */
    public void a(Context context) {
        this.context = context;
    }

    /** checkBillingSupported: the answer goes to the observer. */
    public boolean a() {
        if (context == null) {
            return false;
        }
        n.billingSupported(true, null);
        return true;
    }

    /** requestPurchase: RESULT_OK and PURCHASED for a paid product, otherwise RESULT_USER_CANCELED. */
    public boolean a(String productId, String productType, String developerPayload) {
        if (context == null) {
            return false;
        }
        e request = new e(productId);
        if (isPaid(productId)) {
            Log.i(TAG, "purchase of " + productId + " paid");
            n.requestPurchaseResponse(request, i.RESULT_OK);
            n.purchaseStateChange(h.PURCHASED, productId, System.currentTimeMillis(), developerPayload);
        } else {
            Log.i(TAG, "purchase of " + productId + " not paid");
            n.requestPurchaseResponse(request, i.RESULT_USER_CANCELED);
        }
        return true;
    }

    /** restoreTransactions: a PURCHASED change for each paid product, then RESULT_OK. */
    public boolean b() {
        if (context == null) {
            return false;
        }
        for (String productId : paid()) {
            n.purchaseStateChange(h.PURCHASED, productId, System.currentTimeMillis(), null);
        }
        n.restoreTransactionsResponse(new f(), i.RESULT_OK);
        return true;
    }

    /** unbind. */
    public void c() {
        context = null;
    }
}
