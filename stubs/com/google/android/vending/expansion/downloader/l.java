// Stand-in for the APK expansion downloader library's Helpers (obfuscated name l).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;

import com.teldavio.pororo_play_en.R;

import java.io.File;
import java.util.Locale;

public class l {

    /** The main expansion file of the installed version: Android/obb/<pkg>/main.<versionCode>.<pkg>.obb. */
    public static File a(Context context) throws NameNotFoundException {
        String pkg = context.getPackageName();
        int versionCode = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        // Ignores patch files and whether storage is mounted; the library's Helpers builds main
        // and patch file names from a version code passed in.
        return new File(Environment.getExternalStorageDirectory() + "/Android/obb/" + pkg + "/main." + versionCode + "." + pkg + ".obb");
    }

    /** getDownloaderStringResourceIDFromState. */
    public static int a(int state) {
        switch (state) {
        case 1:
            return R.string.state_idle;
        case 2:
            return R.string.state_fetching_url;
        case 3:
            return R.string.state_connecting;
        case 4:
            return R.string.state_downloading;
        case 5:
            return R.string.state_completed;
        case 6:
            return R.string.state_paused_network_unavailable;
        case 7:
            return R.string.state_paused_by_request;
        case 8:
            return R.string.state_paused_wifi_disabled_need_cellular_permission;
        case 9:
            return R.string.state_paused_need_cellular_permission;
        case 10:
            return R.string.state_paused_wifi_disabled;
        case 11:
            return R.string.state_paused_need_wifi;
        case 12:
            return R.string.state_paused_roaming;
        case 13:
            return R.string.state_paused_network_setup_failure;
        case 14:
            return R.string.state_paused_sdcard_unavailable;
        case 15:
            return R.string.state_failed_unlicensed;
        case 16:
            return R.string.state_failed_fetching_url;
        case 17:
            return R.string.state_failed_sdcard_full;
        case 18:
            return R.string.state_failed_cancelled;
        case 19:
            return R.string.state_failed;
        default:
            return R.string.state_unknown;
        }
    }

    /** getSpeedString: bytes per millisecond as kilobytes per second. */
    public static String a(float bytesPerMillisecond) {
        return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    /** getTimeRemaining: h:mm:ss, or m:ss under an hour. */
    public static String a(long durationInMilliseconds) {
        long seconds = durationInMilliseconds / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** getDownloadProgressString: "progress/total" in megabytes. */
    public static String a(long overallProgress, long overallTotal) {
        if (overallTotal == 0) {
            return "";
        }
        return megabytes(overallProgress) + "/" + megabytes(overallTotal);
    }

    private static String megabytes(long bytes) {
        return String.format(Locale.US, "%.2fMB", bytes / (1024.0f * 1024.0f));
    }
}
