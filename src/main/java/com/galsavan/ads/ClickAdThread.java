/*
 * Background thread that sends one click report for the view's ad. It reads the view's clickParams
 * when it runs, not when it is built, and failures are only logged.
 */
package com.galsavan.ads;

import android.util.Log;

class ClickAdThread extends Thread
{
	final AdLayoutView view;
	
	ClickAdThread(AdLayoutView adLayoutView)
	{
		view = adLayoutView;
	}
	
	@Override
	public void run()
	{
		try
		{
			new AdClickTracker().sendClick(view.getContext().getApplicationContext(), view.viewUtil, view.adData, view.clickParams);
		}
		catch (Exception ex)
		{
			Log.e("AdSdk", "click AD", ex);
		}		
	}
}
