package com.galsavan.ads;

import android.view.View;

/**
 * Shows the controls and marks them as visible through the controlsShown flag.
 */
class ShowControlsRunnable implements Runnable
{
	final VideoAdDialog player;
	
	ShowControlsRunnable(VideoAdDialog adDialog)
	{
		player = adDialog;
	}
	
	@Override
    public void run()
    {
		player.controlPanel.setVisibility(View.VISIBLE);
        player.controlsShown = true;
    }
}
