/*
 * Handles the result of a timed rotation fetch. Message 0 records the load time that
 * ImmediateAdCallback checks, resets the display delay to the rotator's interval, and shows the
 * ad. Other codes are ignored.
 */
package com.misadex.core;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Date;

class TimedAdCallback extends Handler {

	final AdRotator container;
	
    private final String adId;  
    private final AdView provider;
	
	TimedAdCallback(AdRotator parent, String id, AdView view) {
		container = parent;
        adId = id;  
        provider = view;
	}
	
	@Override public void handleMessage(Message msg) {	    	
		switch (msg.what) {
		case 0:

			try {
                container.lastLoadTime = new Date().getTime();
                // The interval is in seconds, so 30 gives a 30000 ms delay.
                container.displayDelayMs = container.intervalSeconds * 1000;
                container.delayNextDisplay();
                container.currentAdId = adId;
                
                container.adBannerView.showAd(provider, adId);
                Log.v("MISADEX", "GOT AD.." + adId);
				
			} catch (Exception e) {
			}

			break;
		}
}
}
