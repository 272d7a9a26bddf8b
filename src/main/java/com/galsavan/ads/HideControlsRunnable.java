/*
 * Hides the control panel and clears controlsShown, but only while the panel is visible; the video
 * controls schedule it three seconds ahead.
 */
package com.galsavan.ads;

import android.view.View;

class HideControlsRunnable implements Runnable 
{
	final VideoAdDialog player;
	
	HideControlsRunnable(VideoAdDialog adDialog)
	{
		player = adDialog;
	}
	
	@Override
    public void run()
    {
        if(player.controlPanel.getVisibility() == View.VISIBLE)
        {
        	player.controlPanel.setVisibility(View.INVISIBLE);
            player.controlsShown = false;
        }
    }
}
