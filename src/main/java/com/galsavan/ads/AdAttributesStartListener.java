/*
 * Copies the order, text, target and icon attributes of a parsed XML start element into the shared
 * AdItem.
 */
package com.galsavan.ads;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

class AdAttributesStartListener implements StartElementListener
{
	private final AdItem _pAdInfo;

	AdAttributesStartListener(AdConfig ac, AdItem pAdInfo)
    {
        _pAdInfo = pAdInfo;
    }

	@Override
	public void start(Attributes attributes)
	{
		// Attributes.getValue returns null for an absent attribute, so each setter may receive
		// null.
		_pAdInfo.setOrder(attributes.getValue("order"));
		_pAdInfo.setText(attributes.getValue("text"));
		_pAdInfo.setTarget(attributes.getValue("target"));
		_pAdInfo.setIcon(attributes.getValue("icon"));
	}
}
