/*
 * Handler that, for any message code, adds the inflated infoView as full-screen content and hides
 * loadingFrame; InfoInflateThread sends it message 0 once infoView is ready.
 */
package com.teldavio.pororo_play_en;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;

class InfoMessageHandler extends Handler
{
	final PororoActivityInfo activity;

	InfoMessageHandler(PororoActivityInfo context)
	{
		this.activity = context;
	}

	public void handleMessage(Message msg) {
		activity.addContentView(activity.infoView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		activity.loadingFrame.setVisibility(View.INVISIBLE);

	}
}
