/*
 * For any message, sets AdUtils's static module type to "3d", marks the module check as done and
 * logs success.
 */
package com.galsavan.ads;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ModuleCheckHandler extends Handler
{
	final AdView checker;
	
	ModuleCheckHandler(AdView adView)
	{
		checker = adView;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		AdUtils.moduleType = "3d";
		AdUtils.moduleChecked = true;
    	
		Log.i("AdSdk", "3D Module Check success");
	}
}
