/*
 * Toggles playback. While playing, it reports where=pause, shows the play image and pauses.
 * Otherwise it reports where=play, shows the pause image and starts. In both cases the timer that
 * hides the controls is reset.
 */
package com.galsavan.ads;

import android.view.View;
import android.view.View.OnClickListener;

class PlayPauseClickListener implements OnClickListener
{
	final VideoAdDialog player;
	
	PlayPauseClickListener(VideoAdDialog adDialog)
	{
		player = adDialog;
	}

	@Override
    public void onClick(View v)
    {
        try
        {
        	if (player.mediaPlayer.isPlaying())
            {
        		player.clickParams = "where=pause";
        		player.reportClick();         		
        		player.playButton.setImageBitmap(player.playBitmap);
        		player.mediaPlayer.pause();  
            }
            else
            {
            	player.clickParams = "where=play";
        		player.reportClick();
        		
        		player.playButton.setImageBitmap(player.pauseBitmap);      		
        		player.mediaPlayer.start();       		        		 
            }
        	
        	// Removing the pending task first keeps a single hide scheduled, so the panel stays
        	// visible for three seconds after the last press.
        	player.hideHandler.removeCallbacks(player.hideControlsTask);
    		player.hideHandler.postDelayed(player.hideControlsTask, 3000L);
        }
        catch (Exception e)
        {
        	
        }
    }
}
