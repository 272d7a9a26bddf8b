/*
 * Stores the image URL element's text in the shared AdItem when that element ends.
 */
package com.galsavan.ads;

import android.sax.EndTextElementListener;

class ImageUrlTextListener implements EndTextElementListener
{
	private final AdItem _pAdInfo;

	ImageUrlTextListener(AdConfig ac, AdItem pAdInfo)
    {
        _pAdInfo = pAdInfo;		
    }

	@Override
	public void end(String body)
	{
		this._pAdInfo.setImageUrl(body);
	}
}
