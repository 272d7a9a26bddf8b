/*
 * Acts on two message codes for an AdDialog. Code 0 clears the dialog's container and dismisses
 * it. Code 200 opens a full-screen VideoAdDialog built from the same dialog's context, ad data,
 * view helper and click URL. Any other code is ignored. When that video dialog is dismissed, a
 * MovieFinishedDismissListener holding this handler takes over.
 */
package com.galsavan.ads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

class AdDismissHandler extends Handler
{
	final AdDialog dialog;
	
	AdDismissHandler(AdDialog adDialog)
	{
		dialog = adDialog;
	}
	
	@Override
    public void handleMessage(Message msg)
	{
    	switch(msg.what)
        {
	        case 0:
	        	try
	        	{
	        		// Child views are removed before the dismiss, and an exception from either
	        		// call is caught, so the message has no effect on the caller.
	        		dialog.containerLayout.removeAllViews();
	        		dialog.dismiss();
	        	}				
	        	catch(Exception e)
	        	{
	        		
	        	}
	        	break;
	        
	        case 200:
	        	try
	        	{
	        		LayoutParams parm = new LayoutParams();
	        		parm.width = LayoutParams.MATCH_PARENT;
	        		parm.height = LayoutParams.MATCH_PARENT;
	        		
	        		VideoAdDialog videoDialog = new VideoAdDialog(dialog.getContext(), dialog.adData, dialog.viewUtil, true, dialog.clickUrl);
	    			videoDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    			videoDialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
	    			videoDialog.setCancelable(false);
	    			// A transparent window, so it draws no frame of its own.
	    			videoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    			videoDialog.setOnDismissListener(new MovieFinishedDismissListener(this));
	    			videoDialog.show();
	    			// The match-parent size is applied after show(), so the shown window is
	    			// stretched to fill the screen.
	    			videoDialog.getWindow().setAttributes(parm);	    			
	        	}				
	        	catch(Exception e)
	        	{
	        		// No video showed, so no dismiss listener runs: the page still gets onMovieFinished.
	        		dialog.callback.sendEvent("onMovieFinished", null);
	        	}
	        	break;
       }
    }	
}
