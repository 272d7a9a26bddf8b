/*
 * Stores the transition element's text in the shared AdItem through setTransitionStyle when that
 * element ends.
 */
package com.galsavan.ads;

import android.sax.EndTextElementListener;

class TransitionTextListener implements EndTextElementListener
{
	private final AdItem _pAdInfo;

	TransitionTextListener(AdConfig ac, AdItem pAdInfo)
    {
        _pAdInfo = pAdInfo;		
    }

	@Override
	public void end(String body)
	{
		this._pAdInfo.setTransitionStyle(body);
	}
}
