/*
 * Shows a short toast saying the video cannot play, releases the dialog's player and dismisses the
 * dialog. Because it touches the UI, it must run on a thread with a Looper.
 */
package com.galsavan.ads;

import android.widget.Toast;

class DialogErrorToastRunnable implements Runnable
{
	final VideoAdDialog player;
	
	DialogErrorToastRunnable(VideoAdDialog videoAdDialog)
	{
		player = videoAdDialog;
	}
	
	@Override
	public void run()
	{
		Toast.makeText(player.getContext(), "동영상을 재생할 수 없습니다.", Toast.LENGTH_SHORT).show();	    		
		player.releasePlayer();
		player.dismiss();
	}
}
