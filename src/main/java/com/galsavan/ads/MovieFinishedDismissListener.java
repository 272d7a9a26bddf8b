/*
 * Reaches the callback through two package-private fields, AdDismissHandler.dialog and then its
 * callback, so both must be set before the video dialog is dismissed.
 */
package com.galsavan.ads;

import android.content.DialogInterface;

/**
 * When the video dialog closes, the owning dialog's callback gets onMovieFinished with no data.
 */
class MovieFinishedDismissListener implements DialogInterface.OnDismissListener
{
	final AdDismissHandler dialog;
	
	MovieFinishedDismissListener(AdDismissHandler adDismissHandler)
	{
		dialog = adDismissHandler;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		this.dialog.dialog.callback.sendEvent("onMovieFinished", null);
	}
}
