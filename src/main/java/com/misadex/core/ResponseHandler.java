package com.misadex.core;

import android.os.Handler;
import android.os.Message;

/**
 * Handler message for http response.
 *
 */
class ResponseHandler extends Handler {
	final StatsReporter owner;

	ResponseHandler(StatsReporter reporter) {
		owner = reporter;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Only message code 2 is inspected. msg.obj must be a String there, or the cast throws.
		case 2:
			// the reply is read but not acted on
			if (((String) msg.obj).equals("Y")) {
			}
			break;
		}
	}
}
