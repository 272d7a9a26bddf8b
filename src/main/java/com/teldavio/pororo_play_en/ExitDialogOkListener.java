/*
 * Dialog button handler that clears the queued splash messages 10, 11 and 12 from mainHandler
 * before finishing the activity, so no delayed step fires after finish.
 */
package com.teldavio.pororo_play_en;

import android.content.DialogInterface;

class ExitDialogOkListener implements DialogInterface.OnClickListener
{
	final PororoActivityMain activity;

	ExitDialogOkListener(PororoActivityMain context)
	{
		this.activity = context;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		activity.mainHandler.removeMessages(10);
		activity.mainHandler.removeMessages(11);
		activity.mainHandler.removeMessages(12);
		activity.finish();
	}
}
