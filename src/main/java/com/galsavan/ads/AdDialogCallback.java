/*
 * Links the full-screen ad page and its dialog in both directions. Calls from the page arrive on
 * the web view's script thread and are handed to the dialog's dismiss handler as messages.
 * sendEvent goes the other way by loading a javascript: URL into the dialog's web view.
 */
package com.galsavan.ads;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * The script bridge of a full-screen ad page, named "galsavan" in the page. The page closes the
 * dialog with galsavan.close() and plays the ad's video with galsavan.playVideo(); sendEvent calls
 * the page's function of the event's name.
 */
class AdDialogCallback
{
	final AdDialog dialog;

	AdDialogCallback(AdDialog adDialog)
	{
		dialog = adDialog;
	}

	@JavascriptInterface
	public void close()
	{
		dialog.dismissHandler.sendEmptyMessage(0);
	}

	@JavascriptInterface
	public void playVideo()
	{
		dialog.dismissHandler.sendEmptyMessage(200);
	}

	/**
	 * Calls event(data) in the page, data as a script string, or event() for null. UI thread only.
	 */
	void sendEvent(String event, String data)
	{
		dialog.webView.loadUrl("javascript:" + event + "(" + (data == null ? "" : JSONObject.quote(data)) + ")");
	}
}
