// Stand-in for the in-app billing v1 sample's RequestPurchase (obfuscated name e).
package com.android.billing;

public class e {

    /** Product id. */
    public final String c;

    e(String productId) {
        this.c = productId;
    }
}
