/*
 * AdView calls onAdReady right after AdLoadedCallback, once the ad can be shown.
 */
package app.ads.adview;

public interface AdReadyCallback {

	void onAdReady(AdView adView);
}
