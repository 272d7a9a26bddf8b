/*
 * Applies the call view built by CallInflateThread: message 0 adds animatedView as full-screen
 * content and hides loadingFrame, and message 1 makes it visible and starts slideIn; other codes
 * are ignored.
 */
package com.teldavio.pororo_play_en;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;

class CallMessageHandler extends Handler
{
	final PororoActivityCall activity;

	CallMessageHandler(PororoActivityCall context)
	{
		this.activity = context;
	}

	public void handleMessage(Message msg) {
		
		switch (msg.what) 
		{
		case 0:
			activity.addContentView(activity.animatedView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			activity.loadingFrame.setVisibility(View.INVISIBLE);
			break;
		case 1:
			activity.animatedView.setVisibility(View.VISIBLE);
			activity.slideIn(activity.animatedView);
			break;
		default:
		}

		super.handleMessage(msg);

	}
}
