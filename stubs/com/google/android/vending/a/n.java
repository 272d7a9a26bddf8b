// Stand-in for the Play licensing library's LicenseCheckerCallback (obfuscated name n).
package com.google.android.vending.a;

public interface n {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
