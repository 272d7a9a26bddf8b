// Stand-in for the Play licensing library's LicenseCheckerCallback under its plain name; the same type as com.google.android.vending.a.n.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback extends com.google.android.vending.a.n {
}
