// Stand-in for the APK expansion downloader library's DownloadProgressInfo.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {

    /** Overall total, in bytes. */
    public long a;
    /** Overall progress, in bytes. */
    public long b;
    /** Time remaining, in milliseconds. */
    public long c;
    /** Current speed, in bytes per millisecond. */
    public float d;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        a = overallTotal;
        b = overallProgress;
        c = timeRemaining;
        d = currentSpeed;
    }
}
