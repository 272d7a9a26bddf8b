/*
 * Close-button handler. It reports a where=x click, destroys the WebView, detaches the popup
 * layout and then tells the view that the ad closed.
 */
package com.galsavan.ads;

import android.view.View;
import android.view.View.OnClickListener;

class CloseAndDestroyClickListener implements OnClickListener
{
	final AdLayoutView view;
	
	CloseAndDestroyClickListener(AdLayoutView adLayoutView)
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
			
			view.webView.destroy();

			view.removeView(view.popupLayout);
			
			view.onAdClosed();
		}
		catch (Exception e)
		{
			
		}		
	}
}
