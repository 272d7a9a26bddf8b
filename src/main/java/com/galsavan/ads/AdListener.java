package com.galsavan.ads;

/**
 * Tells the host what became of the ad view's ads. Every call comes on the UI thread.
 */
public interface AdListener
{
	/**
	 * An ad was put on the view.
	 */
	void onAdShown();

	/**
	 * The view's layout is in place: true for a popup once its page has loaded, false otherwise.
	 */
	void onLayoutDone(boolean popup);

	/**
	 * A load ended without an ad. The codes are "500" (server), "-100" (SDK) and "100" (no paid
	 * ad).
	 */
	void onAdFailed(String errorCode, String errorMessage);

	/**
	 * The user closed the ad or a dialog it opened.
	 */
	void onAdClosed();
}
