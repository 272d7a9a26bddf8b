// Stand-in for the APK expansion downloader library's IDownloaderClient (obfuscated name m).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface m {

    /** onServiceConnected: the messenger of the download service. */
    void a(Messenger serviceMessenger);

    /** onDownloadStateChanged. */
    void a(int newState);

    /** onDownloadProgress. */
    void a(DownloadProgressInfo progress);
}
