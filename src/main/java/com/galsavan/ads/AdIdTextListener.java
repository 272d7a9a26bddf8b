/*
 * Stores the text of the ad id element in the shared AdItem when that element ends.
 */
package com.galsavan.ads;

import android.sax.EndTextElementListener;

class AdIdTextListener implements EndTextElementListener
{
	private final AdItem _pAdInfo;

	AdIdTextListener(AdConfig ac, AdItem pAdInfo)
    {
        _pAdInfo = pAdInfo;		
    }

	@Override
	public void end(String body)
	{
		this._pAdInfo.setAdId(body);
	}
}
