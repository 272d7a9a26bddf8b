/*
 * Stores the close button element's text in the shared AdItem when that element ends.
 */
package com.galsavan.ads;

import android.sax.EndTextElementListener;

class CloseButtonTextListener implements EndTextElementListener
{
	private final AdItem _pAdInfo;

	CloseButtonTextListener(AdConfig ac, AdItem pAdInfo)
    {
        _pAdInfo = pAdInfo;		
    }

	@Override
	public void end(String body)
	{
		this._pAdInfo.setCloseButton(body);
	}
}
