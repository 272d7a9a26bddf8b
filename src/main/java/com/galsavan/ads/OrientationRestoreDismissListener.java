/*
 * When the full-screen dialog is dismissed, sets the owner activity's requested orientation back
 * to the saved value and then tells the view that the ad closed.
 */
package com.galsavan.ads;

import android.content.DialogInterface;

class OrientationRestoreDismissListener implements DialogInterface.OnDismissListener
{
	final AdLayoutView view;
	
	OrientationRestoreDismissListener(AdLayoutView adLayoutView)
	{
		view = adLayoutView;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		try
		{
			view.fullScreenDialog.getOwnerActivity().setRequestedOrientation(view.previousOrientation);
			view.onAdClosed();
		}
		catch (Exception e)
		{
			
		}

	}
}
