/*
 * Clears the paused flag on the view's ad callback, if one is set.
 */
package com.galsavan.ads;

class ModulePauseRunnable implements Runnable
{
	final AdView checker;
	
	ModulePauseRunnable(AdView adView)
	{
		checker = adView;
	}
	
	@Override
    public void run()
    {
		if (checker.adCallback != null)
		{
			checker.adCallback.setPaused(false);
		}
    }
}
