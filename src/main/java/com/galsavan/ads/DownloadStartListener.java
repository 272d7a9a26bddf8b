/*
 * Passes each download the WebView starts to the view's openUrl, ignoring the user agent,
 * disposition, MIME type and length.
 */
package com.galsavan.ads;

import android.webkit.DownloadListener;

class DownloadStartListener implements DownloadListener
{
	final AdLayoutView view;

	DownloadStartListener(AdLayoutView adLayoutView)
	{
		view = adLayoutView;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
	{
		view.openUrl(url);
	}
}
