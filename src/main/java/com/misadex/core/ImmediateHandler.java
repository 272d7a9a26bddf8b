/*
 * Forwards each message to the rotator's requestAd, with the message's what code converted to a
 * decimal string as the ad id.
 */
package com.misadex.core;

import android.os.Handler;
import android.os.Message;

class ImmediateHandler extends Handler {

	final AdRotator container;
	
	ImmediateHandler(AdRotator parent) {
		container = parent;
	}
	
    @Override
    public void handleMessage(Message m) {  
    	String which = Integer.toString(m.what);

        container.requestAd(which);       
    }
}
