// Stand-in for the in-app billing v1 sample's PurchaseState (obfuscated name h).
package com.android.billing;

public enum h {
    PURCHASED,
    REFUNDED
}
