/*
 * Cancel-button handler for the network dialog built by MainMessageHandler; it reaches the
 * activity through that handler and finishes it.
 */
package com.teldavio.pororo_play_en;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener
{
	final MainMessageHandler outerHandler;

	FinishDialogListener(MainMessageHandler outerHandler)
	{
		this.outerHandler = outerHandler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		outerHandler.activity.finish();
	}

}
