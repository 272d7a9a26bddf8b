/*
 * AdView calls onAdRetry on the UI thread when an MRAID page calls adview.retry().
 */
package app.ads.adview;

public interface AdRetryCallback {

	void onAdRetry(AdView adView);
}
