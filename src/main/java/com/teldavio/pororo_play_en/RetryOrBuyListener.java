/*
 * Each instance serves one dialog button. The retry flag chosen at construction decides the branch
 * on every click, and the which argument is never read.
 */
package com.teldavio.pororo_play_en;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Positive button of the unlicensed dialog: Retry runs the licence check again, Buy opens the
 * store page of this app and closes it.
 */
class RetryOrBuyListener implements DialogInterface.OnClickListener {
	final PororoActivityMain activity;
	private final boolean retry;

	RetryOrBuyListener(PororoActivityMain activity, boolean retry) {
		this.activity = activity;
		this.retry = retry;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (retry) {
			// Calls startDownload on the main activity again. The dialog is not dismissed here.
			activity.startDownload();
		} else {
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://market.android.com/details?id=" + activity.getPackageName()));
			activity.startActivity(marketIntent);
			// The activity is finished right after the store intent starts, so the app closes
			// behind the store page.
			activity.finish();
		}
	}
}
