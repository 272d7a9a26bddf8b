/*
 * Ok-button handler for the network dialog from MainMessageHandler: it opens the system wireless
 * settings, then finishes the activity reached through that handler.
 */
package com.teldavio.pororo_play_en;

import android.content.DialogInterface;
import android.content.Intent;

class WirelessSettingsListener implements DialogInterface.OnClickListener
{
	final MainMessageHandler outerHandler;

	WirelessSettingsListener(MainMessageHandler outerHandler)
	{
		this.outerHandler = outerHandler;
	}


	public void onClick(DialogInterface dialog, int which) 
	{
		outerHandler.activity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
		outerHandler.activity.finish();
	}

}
