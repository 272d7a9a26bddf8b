/*
 * Stores the link data element's text in the shared AdItem, where it is later read as a call
 * number or a video URL.
 */
package com.galsavan.ads;

import android.sax.EndTextElementListener;

class LinkDataTextListener implements EndTextElementListener
{
	private final AdItem _pAdInfo;

	LinkDataTextListener(AdConfig ac, AdItem pAdInfo)
    {
        _pAdInfo = pAdInfo;		
    }

	@Override
	public void end(String body)
	{
		this._pAdInfo.setLinkData(body);
	}
}
