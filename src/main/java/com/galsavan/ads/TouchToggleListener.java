/*
 * Once the player is prepared, each touch event delivered flips the control panel between visible
 * and invisible and restarts the three-second hide timer; before that point, touches change
 * nothing.
 */
package com.galsavan.ads;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class TouchToggleListener implements OnTouchListener
{
	final VideoAdDialog player;
	
	TouchToggleListener(VideoAdDialog adDialog)
	{
		player = adDialog;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(player.prepared)
        {
            if(player.controlsShown)
            {
            	player.controlPanel.setVisibility(View.INVISIBLE);
                player.controlsShown = false;
            }
            else
            {
            	player.controlPanel.setVisibility(View.VISIBLE);
                player.controlsShown = true;
            }
            synchronized(player.hideHandler)
            {
                player.hideHandler.removeCallbacks(player.hideControlsTask);
                player.hideHandler.postDelayed(player.hideControlsTask, 3000L);
            }
        }
		
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;			
    }
}
