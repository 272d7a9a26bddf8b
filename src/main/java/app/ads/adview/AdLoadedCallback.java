/*
 * AdView calls onAdLoaded when an ad has been made ready, before AdReadyCallback.
 */
package app.ads.adview;

public interface AdLoadedCallback {

	void onAdLoaded(AdView adView, AdLoadInfo info);
}
