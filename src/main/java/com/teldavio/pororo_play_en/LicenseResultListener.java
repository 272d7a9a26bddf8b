/*
 * Receives license check results and reports them on the main activity. Each callback first
 * returns if the activity is finishing; otherwise it posts a status string through postRefresh.
 */
package com.teldavio.pororo_play_en;

import android.util.Log;
import com.google.android.vending.licensing.LicenseCheckerCallback;

class LicenseResultListener implements LicenseCheckerCallback {
    final PororoActivityMain activity;

    LicenseResultListener(PororoActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void allow(int reason) {
        if (activity.isFinishing()) {
            return;
        }
        // 로그 기록(LOG)
        Log.d("#@#", "LVL 인증 성공");
        activity.postRefresh(activity.getString(R.string.allow));
    }

    @Override
    public void dontAllow(int reason) {
        if (activity.isFinishing()) {
            return;
        }
        // 로그 기록(LOG)
        Log.d("#@#", "LVL 인증 실패");
        activity.postRefresh(activity.getString(R.string.dont_allow));
        // showDialog gets true only when the refusal reason equals 291; any other reason passes
        // false.
        activity.showDialog(reason == 291);
    }

    @Override
    public void applicationError(int errorCode) {
        if (activity.isFinishing()) {
            return;
        }
        // The application_error resource is used as a format string, and the integer error code
        // fills its placeholder.
        String string = String.format(activity.getString(R.string.application_error), errorCode);
        activity.postRefresh(string);
    }
}
