/*
 * Stores the campaign id element's text in the shared AdItem when that element ends.
 */
package com.galsavan.ads;

import android.sax.EndTextElementListener;

class CampaignIdTextListener implements EndTextElementListener
{
	private final AdItem _pAdInfo;

	CampaignIdTextListener(AdConfig ac, AdItem pAdInfo)
    {
        _pAdInfo = pAdInfo;		
    }

	@Override
	public void end(String body)
	{
		this._pAdInfo.setCampaignId(body);
	}
}
