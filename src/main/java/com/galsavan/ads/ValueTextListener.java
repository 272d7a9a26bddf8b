/*
 * android.sax calls end when the element closes, passing its whole text body. The body is stored
 * on the same AdItem under the element name each time the element recurs.
 */
package com.galsavan.ads;

import android.sax.EndTextElementListener;

/**
 * Copies the element's text into the ad item under the element's name, for the elements that
 * have no listener class of their own.
 */
class ValueTextListener implements EndTextElementListener
{
	private final AdItem _pAdInfo;
	private final String name;

	ValueTextListener(AdConfig ac, AdItem pAdInfo, String elementName)
    {
        _pAdInfo = pAdInfo;
        name = elementName;
    }

	@Override
	public void end(String body)
	{
		this._pAdInfo.setValue(name, body);
	}
}
