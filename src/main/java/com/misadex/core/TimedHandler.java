/*
 * Forwards each message to the rotator's tryShowAd, with the what code as a decimal string.
 */
package com.misadex.core;

import android.os.Handler;
import android.os.Message;

class TimedHandler extends Handler {

	final AdRotator container;
	
	TimedHandler(AdRotator parent) {
		container = parent;
	}
	
    @Override
    public void handleMessage(Message m) {  
    	String which = Integer.toString(m.what);

    	container.tryShowAd(which);
    }
}
