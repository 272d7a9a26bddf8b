/*
 * Finishes the habit screen once HabitInflateThread sends message 0. It attaches contentRoot,
 * hides the loading frame, shows the content and refreshes the fish count. Then it adds an ad
 * banner and hides the shop button, depending on stored flags. Any other message code only reaches
 * the superclass.
 */
package com.teldavio.pororo_play_en;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import com.misadex.core.AdContainer;

class HabitMessageHandler extends Handler
{
	final PororoActivityHabit activity;

	HabitMessageHandler(PororoActivityHabit context)
	{
		this.activity = context;
	}

	public void handleMessage(Message msg) {
		
		switch (msg.what) 
		{
		case 0:
			activity.addContentView(activity.contentRoot, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			activity.loadingFrame.setVisibility(View.INVISIBLE);

			activity.showContentRoot(activity.contentRoot);
			activity.refreshFishCount();

			activity.needsRefresh = true;	

			// The banner is built only when the stored Banner flag is true or missing.
			if ( activity.userData.getBoolean("Banner", true) )
			{
				activity.adBanner = new AdContainer(activity);
				// Banner height is 50/320 of the screen width in integer math: 720 wide gives
				// 36000/320 = 112 pixels.
				LinearLayout.LayoutParams adSizeParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,activity.screenWidth*50/320);
				activity.adBanner.setLayoutParams(adSizeParam);
				activity.contentRoot.addView(activity.adBanner);
				activity.bindAd(activity.adBanner);
				activity.fadeIn(activity.adBanner);
			}
			
			
			View shopButton = activity.contentRoot.findViewById(R.id.btn_shop);
    		// With ultimate_fish stored as true the shop button is hidden; a missing key counts as
    		// false.
    		boolean ultimateFish = activity.userData.getBoolean("ultimate_fish",false);
    		if ( ultimateFish )
    		{
    			shopButton.setVisibility(View.INVISIBLE);
    		}
			break;
		default:

		}

		super.handleMessage(msg);

	}
}
