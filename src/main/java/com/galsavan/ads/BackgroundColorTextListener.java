/*
 * Stores the background color element's text, as received, in the shared AdItem when that element
 * ends.
 */
package com.galsavan.ads;

import android.sax.EndTextElementListener;

class BackgroundColorTextListener implements EndTextElementListener
{
	private final AdItem _pAdInfo;

	BackgroundColorTextListener(AdConfig ac, AdItem pAdInfo)
    {
        _pAdInfo = pAdInfo;		
    }

	@Override
	public void end(String body)
	{
		this._pAdInfo.setBackgroundColor(body);
	}
}
