// Stand-in for the APK expansion downloader library's IStub (obfuscated name o).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * Has no disconnect, which the library's IStub declares.
 */
public interface o {

    /** getMessenger. */
    Messenger a();

    /** connect. */
    void a(Context context);
}
