/*
 * Sets the seek bar's progress to the playback position in milliseconds, carried in each message's
 * what field.
 */
package com.galsavan.ads;

import android.os.Handler;
import android.os.Message;

class VideoProgressHandler extends Handler
{
	final VideoAdDialog player;
	
	VideoProgressHandler(VideoAdDialog adDialog)
	{
		player = adDialog;
	}
	
	@Override
	public void handleMessage(Message msg)
    {
		player.seekBar.setProgress(msg.what);
    }
}
