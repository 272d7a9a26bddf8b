/*
 * Click handler that flips the paused state: when paused it calls c_() on downloadRemoteService,
 * otherwise b_(), and it skips both when the service is null. In every case it inverts paused
 * through setPaused.
 */
package com.teldavio.pororo_play_en;

import android.view.View;

class ToggleClickListener implements View.OnClickListener
{
	final PororoActivityMain activity;

	ToggleClickListener(PororoActivityMain context)
	{
		this.activity = context;
	}

	public void onClick(View view)
	{
		if ( activity.paused && activity.downloadRemoteService != null)
		{
			activity.downloadRemoteService.c_();
		}
		else if (activity.downloadRemoteService != null )	
		{
			activity.downloadRemoteService.b_();
		}

		activity.setPaused(!activity.paused);
	}
}
