/*
 * Runnable that hides the activity's indeterminate progress indicator when it runs.
 */
package com.teldavio.pororo_play_en;

class HideProgressRunnable implements Runnable
{
	final PororoActivityMain activity;

	HideProgressRunnable(PororoActivityMain context)
	{
		this.activity = context;
	}

	public void run() 
	{
		activity.setProgressBarIndeterminateVisibility(false);
	}
}
