package com.galsavan.ads;

import android.util.Log;

import java.io.IOException;

class VideoPrepareRunnable implements Runnable
{
	final VideoAdDialog player;
	
	VideoPrepareRunnable(VideoAdDialog adDialog)
	{
		player = adDialog;
	}
	
	@Override
    public void run()
    {
    	try
    	{
    		String url = "";
    		if (player.useFullScreen)
    		{
    			url = AdUtils.decodeUrl(player.clickUrl);
    			if (url.startsWith("http://") || url.startsWith("https://"))
    			{
    				player.mediaPlayer.setDataSource(player.clickUrl);
    			}
    			else
    			{
    				// A source that is not http(s) falls to the generic catch, which posts the
    				// toast that releases the player and dismisses the dialog.
    				throw new Exception();
    			}
    		}
    		else
    		{            		
    			if (player.adData.getAdType().equalsIgnoreCase("popup_video") || player.adData.getAdType().equalsIgnoreCase("popup_customplayer"))
    			{
    				url = AdUtils.decodeUrl(player.adData.getContentUrl());
    				if (url.startsWith("http://") || url.startsWith("https://"))
        			{
    					player.mediaPlayer.setDataSource(player.adData.getContentUrl());
        			}
    				else
    				{
    					throw new Exception();
    				}
    			}
    			else
    			{
    				url = AdUtils.decodeUrl(player.adData.getLinkData());
    				
    				if (url.startsWith("http://") || url.startsWith("https://"))
            		{
            			player.mediaPlayer.setDataSource(player.adData.getLinkData());
            		}
    				else
    				{
    					throw new Exception();
    				}
    			}
    		}

			// prepareAsync returns at once, and readiness arrives later through the MediaPlayer's
			// prepared callback.
			player.mediaPlayer.prepareAsync();
    	}
    	catch (IllegalArgumentException e)
    	{
    		// These setup errors are only logged, so the dialog stays open and no error toast is
    		// shown.
    		Log.i("AdSdk", "Error while playing video");
    	}
    	catch (IllegalStateException e)
    	{
    		Log.i("AdSdk", "Error while playing video");
    	}
    	catch (IOException e)
    	{
    		Log.i("AdSdk", "Error while playing video. Please, check your network connection");
    	}
    	catch (Exception e)
    	{
    		player.errorHandler.post(new VideoErrorToastRunnable(this));
    	}
    }        
}
