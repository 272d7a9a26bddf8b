// Stand-in for the in-app billing v1 sample's RequestPurchase (obfuscated name e).
package com.android.billing;

public class e {

    /** Product id. */
    public final String c;
    final String productType;
    final String developerPayload;

    e(String productId, String productType, String developerPayload) {
        this.c = productId;
        this.productType = productType;
        this.developerPayload = developerPayload;
    }
}
