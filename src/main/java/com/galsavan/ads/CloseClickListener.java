/*
 * Close-button handler that reports a where=x click, removes the popup layout and tells the view
 * that the ad closed, leaving its WebView alive.
 */
package com.galsavan.ads;

import android.view.View;
import android.view.View.OnClickListener;

class CloseClickListener implements OnClickListener
{
	final AdLayoutView view;
	
	CloseClickListener(AdLayoutView adLayoutView)
	{
		view = adLayoutView;
	}
	
	@Override
	public void onClick(View v)
	{
		try
		{
			view.clickParams = "where=x";
			
			view.reportClick();			
			
			view.removeView(view.popupLayout);
			
			view.onAdClosed();
		}
		catch (Exception e)
		{
			
		}		
	}
}
