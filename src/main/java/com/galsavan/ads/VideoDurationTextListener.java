/*
 * Stores the video duration element's text, unparsed, in the shared AdItem when that element ends.
 */
package com.galsavan.ads;

import android.sax.EndTextElementListener;

class VideoDurationTextListener implements EndTextElementListener
{
	private final AdItem _pAdInfo;

	VideoDurationTextListener(AdConfig ac, AdItem pAdInfo)
    {
        _pAdInfo = pAdInfo;		
    }

	@Override
	public void end(String body)
	{
		this._pAdInfo.setVideoDuration(body);
	}
}
