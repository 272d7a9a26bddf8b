package com.galsavan.ads;

/**
 * Sends the player's current click parameters off the UI thread. Failures are dropped.
 */
class VideoPrefetchThread extends Thread
{
	final VideoAdDialog player;
	
	VideoPrefetchThread(VideoAdDialog adDialog)
	{
		player = adDialog;
	}
	
	@Override
	public void run()
	{
		try
		{
			AdClickTracker v = new AdClickTracker();
			v.sendClick(player.getContext().getApplicationContext(), player.viewUtil, player.adData, player.cacheDirPath);
		}
		catch (Exception e)
		{
			
		}
	}
}
