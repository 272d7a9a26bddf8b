/*
 * The player's viewUtil, adData and clickParams are read when run starts, not at construction, so
 * values set after creation but before the thread runs are the ones sent.
 */
package com.galsavan.ads;

/**
 * Sends the player's current click parameters off the UI thread. Failures are dropped.
 */
class VideoClickReportThread extends Thread
{
	final VideoAdDialog player;
	
	VideoClickReportThread(VideoAdDialog adDialog)
	{
		player = adDialog;
	}
	
	@Override
	public void run()
	{
		try
		{
			new AdClickTracker().sendClick(player.getContext().getApplicationContext(), player.viewUtil, player.adData, player.clickParams);
		}
		catch (Exception e)
		{
			
		}
	}
}
