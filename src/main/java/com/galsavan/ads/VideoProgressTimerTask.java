/*
 * Timer task that reads the playback position on the timer thread and sends it to the progress
 * handler, which updates the seek bar.
 */
package com.galsavan.ads;

import android.os.Message;

import java.util.TimerTask;

class VideoProgressTimerTask extends TimerTask
{
	final VideoAdDialog player;
	
	VideoProgressTimerTask(VideoAdDialog adDialog)
	{
		player = adDialog;
	}
	
	@Override
	public void run()
	{
		Message msg = new Message();
		msg.what = player.mediaPlayer.getCurrentPosition();
		player.progressHandler.sendMessage(msg);
	}
}
