/*
 * Stores the ad type element's text in the shared AdItem; other classes compare it with names such
 * as popup and rich.
 */
package com.galsavan.ads;

import android.sax.EndTextElementListener;

class AdTypeTextListener implements EndTextElementListener
{
	private final AdItem _pAdInfo;

	AdTypeTextListener(AdConfig ac, AdItem pAdInfo)
    {
        _pAdInfo = pAdInfo;		
    }

	@Override
	public void end(String body)
	{
		this._pAdInfo.setAdType(body);
	}
}
