/*
 * Click handler that opens the system Wi-Fi settings screen without finishing the activity, so the
 * activity stays in its task.
 */
package com.teldavio.pororo_play_en;

import android.content.Intent;
import android.view.View;

class WifiSettingsClickListener implements View.OnClickListener
{
	final PororoActivityMain activity;

	WifiSettingsClickListener( PororoActivityMain context )
	{
		this.activity = context;
	}

	public void onClick(View view) {
		activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
	}
}
