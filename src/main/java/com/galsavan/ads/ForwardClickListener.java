/*
 * Skip-forward button. It reports a where=next click, moves playback 15 seconds ahead without
 * passing the end, and restarts the three-second timer that hides the controls.
 */
package com.galsavan.ads;

import android.view.View;
import android.view.View.OnClickListener;

class ForwardClickListener implements OnClickListener
{
	final VideoAdDialog player;
	
	ForwardClickListener(VideoAdDialog adDialog)
	{
		player = adDialog;
	}

	@Override
    public void onClick(View v)
    {
        try
        {
        	player.clickParams = "where=next";
    		player.reportClick();
    		
            // For example, at 50,000 ms of a 60,000 ms clip, the target of 65,000 ms is clamped to
            // 60,000 ms.
            int pos = player.mediaPlayer.getCurrentPosition() + 15000;
            if (player.mediaPlayer.getDuration() < pos)
            {
            	pos = player.mediaPlayer.getDuration();
            }
            
            player.mediaPlayer.seekTo(pos);
            
            player.hideHandler.removeCallbacks(player.hideControlsTask);
    		player.hideHandler.postDelayed(player.hideControlsTask, 3000L);
        }
        catch (Exception ex)
        {
        	
        }
    }
}
