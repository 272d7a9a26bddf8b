/*
 * Stores the content URL element's text in the shared AdItem; the web view client later compares
 * followed links with it.
 */
package com.galsavan.ads;

import android.sax.EndTextElementListener;

class ContentUrlTextListener implements EndTextElementListener
{
	private final AdItem _pAdInfo;

	ContentUrlTextListener(AdConfig ac, AdItem pAdInfo)
    {
        _pAdInfo = pAdInfo;		
    }

	@Override
	public void end(String body)
	{
		this._pAdInfo.setContentUrl(body);
	}
}
