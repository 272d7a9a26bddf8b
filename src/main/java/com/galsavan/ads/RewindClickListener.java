/*
 * Rewind button. It reports a where=prev click, moves playback back five seconds but not before
 * the start, and resets the three-second timer that hides the controls.
 */
package com.galsavan.ads;

import android.view.View;
import android.view.View.OnClickListener;

class RewindClickListener implements OnClickListener
{
	final VideoAdDialog player;
	
	RewindClickListener(VideoAdDialog adDialog)
	{
		player = adDialog;
	}

	@Override
    public void onClick(View v)
    {
    	try
    	{
    		player.clickParams = "where=prev";
    		player.reportClick();
    		
        	// For example, at 3,000 ms the target of -2,000 ms becomes 0.
        	int pos = player.mediaPlayer.getCurrentPosition() - 5000;
        	if (pos < 0)
        	{
        		pos = 0;
        	}
        	
        	player.mediaPlayer.seekTo(pos);
        	
        	player.hideHandler.removeCallbacks(player.hideControlsTask);
    		player.hideHandler.postDelayed(player.hideControlsTask, 3000L);
    	}
    	catch (Exception e)
    	{
    		
    	}
    }
}
