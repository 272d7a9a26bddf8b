/*
 * Runnable that shows the activity's existing downloadDialog when run.
 */
package com.teldavio.pororo_play_en;

class ShowDialogRunnable implements Runnable
{
	final PororoActivityMain activity;

	ShowDialogRunnable(PororoActivityMain context)
	{
		this.activity = context;
	}

	public void run() {
		activity.downloadDialog.show();
	}

}
