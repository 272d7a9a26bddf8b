/*
 * Forwards every message, whatever its code, to the owner's handleResponse on this handler's
 * thread.
 */
package com.galsavan.ads;

import android.os.Handler;
import android.os.Message;

/**
 * The Class MessageDispatcher.
 */
class MessageDispatcher extends Handler {
	final AdResponse owner;

	MessageDispatcher(final AdResponse owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(final Message msg) {
		this.owner.handleResponse();
	}
}
