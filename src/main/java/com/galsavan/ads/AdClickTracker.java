/*
 * Builds the click-report URL from the request parameters and the current ad's campaign ID,
 * appends the caller's extra parameters and sends it with AdUtils.send, whose result it returns.
 */
package com.galsavan.ads;

import android.content.Context;

/**
 * Sends the click report of an ad: who clicked which ad, plus the click's own parameters
 * (where=..., click_url=...).
 */
class AdClickTracker
{
	/**
	 * Sends the report and gives whether the server took it. Called off the UI thread.
	 */
	boolean sendClick(Context context, AdUtils params, AdData adData, String clickParams)
	{
		String url = AdUtils.serverUrl() + "/galsavan/click?appId=" + AdUtils.encodeUrl(params.getAppId())
				+ "&appKey=" + AdUtils.encodeUrl(params.getAppKey())
				+ "&mediaType=" + AdUtils.encodeUrl(params.getMediaType())
				+ "&adId=" + AdUtils.encodeUrl(params.getAdId())
				+ "&campaignId=" + AdUtils.encodeUrl(adData.getCampaignId());
		// clickParams are appended as given, without encoding, so the caller must pass ready
		// "key=value&..." text; when they normalize to "", nothing is added.
		if (!AdUtils.normalize(clickParams).equals(""))
		{
			url += "&" + clickParams;
		}
		return AdUtils.send(url);
	}
}
