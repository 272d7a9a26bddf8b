// Stand-in for the APK expansion downloader library's IDownloaderService (obfuscated name n).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Lacks the library's requestAbortDownload and requestDownloadStatus.
 */
public interface n {

    /** onClientUpdated: the messenger the service reports to. */
    void a(Messenger clientMessenger);

    /** setDownloadFlags. */
    void a(int flags);

    /** requestPauseDownload. */
    void b_();

    /** requestContinueDownload. */
    void c_();
}
