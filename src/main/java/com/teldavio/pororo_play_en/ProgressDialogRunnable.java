/*
 * Runnable that hides the indeterminate progress indicator and then shows managed dialog 1 when
 * the flag is true, or dialog 0 when it is false.
 */
package com.teldavio.pororo_play_en;

class ProgressDialogRunnable implements Runnable
{
	final PororoActivityMain activity;
	private final boolean view;

	ProgressDialogRunnable(PororoActivityMain context, boolean viewNumber)
	{
		this.activity = context;
		this.view = viewNumber;
	}

	public void run() 
	{
		activity.setProgressBarIndeterminateVisibility(false);
		activity.showDialog(view ? 1 : 0);
	}

}
