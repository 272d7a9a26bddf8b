/*
 * Stores the landing type element's text in the shared AdItem when that element ends.
 */
package com.galsavan.ads;

import android.sax.EndTextElementListener;

class LandingTypeTextListener implements EndTextElementListener
{
	private final AdItem _pAdInfo;

	LandingTypeTextListener(AdConfig ac, AdItem pAdInfo)
    {
        _pAdInfo = pAdInfo;		
    }

	@Override
	public void end(String body)
	{
		this._pAdInfo.setLandingType(body);
	}
}
