/*
 * Ties the landing page dialog's lifetime back to the AdLayoutView that opened it, through that
 * view's fields and methods.
 */
package com.galsavan.ads;

import android.content.DialogInterface;

/**
 * Any dismissal of the dialog is reported as a close, then signals closure.
 */
class LandingPageDismissListener implements DialogInterface.OnDismissListener
{
	final AdLayoutView view;
	
	LandingPageDismissListener(AdLayoutView adLayoutView)
	{
		view = adLayoutView;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{		
		try
		{
			// Set before reportClick so the report carries the close marker.
			view.clickParams = "where=x";
			
			view.reportClick();	
			
			// Reached only if reportClick did not throw. Any exception ends the callback quietly.
			view.onAdClosed();
		}
		catch (Exception e)
		{
			
		}		
	}
}
