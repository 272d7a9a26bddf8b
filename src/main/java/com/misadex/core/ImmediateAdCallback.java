/*
 * Handles the result of an ad fetched outside the timed rotation. Message 0 shows the fetched ad
 * in the rotator's banner unless a timed ad loaded within the last ten seconds, in which case it
 * clears the next scheduled time instead. Message -1 only clears that time.
 */
package com.misadex.core;

import android.os.Handler;
import android.os.Message;

import java.util.Date;

class ImmediateAdCallback extends Handler {

	final AdRotator container;

	private final String adId;  
    private final AdView provider;

    ImmediateAdCallback(AdRotator parent, String id, AdView view) {
    	container = parent;
        adId = id;  
        provider = view;
    }
	
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) 
        {
        case 0:
            try {							
            	long timeNow = new Date().getTime();
            	
        		// skip the change if the last timed ad loaded less than 10 seconds ago
            	boolean commitChange = true;
            	
                // Example: a timed ad loaded at 100000 ms and a result at 105000 ms gives 110000 >
                // 105000, so the ad is dropped.
                if (container.lastLoadTime + 10 * 1000 > timeNow) commitChange = false;
            	
				if (commitChange) {			
					container.delayNextDisplay();
					
					container.currentAdId = adId;
                    
					// This is set only for the first ad shown, since afterwards it stays nonzero.
					if (container.firstRequestTime == 0) {
                        container.firstRequestTime = new Date().getTime();
                    }

					container.adBannerView.showAd(provider, adId);	 
				} else {
				    container.clearNextTime();
				}	
            } catch (Exception e) {
            }

            break;

        case -1:
                container.clearNextTime();
            break;
        }
    }
}
