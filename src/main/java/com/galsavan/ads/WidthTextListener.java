/*
 * Stores the width element's text in the shared AdItem when that element ends.
 */
package com.galsavan.ads;

import android.sax.EndTextElementListener;

class WidthTextListener implements EndTextElementListener
{
	private final AdItem _pAdInfo;

	WidthTextListener(AdConfig ac, AdItem pAdInfo)
    {
        _pAdInfo = pAdInfo;		
    }

	@Override
	public void end(String body)
	{
		this._pAdInfo.setWidth(body);
	}
}
