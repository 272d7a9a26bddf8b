// Stand-in for the in-app billing v1 sample's RestoreTransactions request (obfuscated name f).
package com.android.billing;

public class f {

    f() {
    }
}
