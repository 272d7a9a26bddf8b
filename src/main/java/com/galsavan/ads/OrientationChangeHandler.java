/*
 * Handles message 0 from the orientation listener. It reruns the dialog's surface sizing with the
 * surface view's current width and height, but only when the display rotation differs from the
 * last one handled.
 */
package com.galsavan.ads;

import android.os.Handler;
import android.os.Message;

class OrientationChangeHandler extends Handler
{
	final VideoAdDialog player;
	
	OrientationChangeHandler(VideoAdDialog adDialog)
	{
		player = adDialog;
	}
	
	@Override
	public void handleMessage(Message msg)
    {
    	switch(msg.what)
        {
	        case 0:
        	    try {
                    // lastOrientation is updated only after resizing, so repeated events for the same
                    // rotation do nothing.
                    if (player.lastOrientation != player.display.getOrientation()){
						player.surfaceChanged(player.surfaceHolder, 0, player.surfaceView.getWidth(), player.surfaceView.getHeight());

                        player.lastOrientation = player.display.getOrientation();
                    }
                }catch (Exception e){
        	        // If sizing throws, lastOrientation stays unchanged, so the next orientation
        	        // event tries again.
        	        e.printStackTrace();
                }
	        	break;
       }
    }
}
