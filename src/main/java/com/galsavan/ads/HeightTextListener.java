/*
 * Stores the height element's text in the shared AdItem when that element ends.
 */
package com.galsavan.ads;

import android.sax.EndTextElementListener;

class HeightTextListener implements EndTextElementListener
{
	private final AdItem _pAdInfo;

	HeightTextListener(AdConfig ac, AdItem pAdInfo)
    {
        _pAdInfo = pAdInfo;		
    }

	@Override
	public void end(String body)
	{
		this._pAdInfo.setHeight(body);
	}
}
