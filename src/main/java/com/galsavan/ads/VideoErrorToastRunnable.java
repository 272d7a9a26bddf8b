/*
 * Posted by VideoPrepareRunnable on failure. It shows a short toast saying the video cannot play,
 * releases the player and dismisses the dialog on the handler's thread.
 */
package com.galsavan.ads;

import android.widget.Toast;

class VideoErrorToastRunnable implements Runnable
{
	final VideoPrepareRunnable task;
	
	VideoErrorToastRunnable(VideoPrepareRunnable runner)
	{
		task = runner;
	}
	
	@Override
	public void run()
	{
		Toast.makeText(task.player.getContext(), "동영상을 재생할 수 없습니다.", Toast.LENGTH_SHORT).show();			    		
		task.player.releasePlayer();
		task.player.dismiss();			        			
	}
}
