/*
 * AdView.requestAd calls onAdMessage on the UI thread, passing null when there is no ad.
 */
package app.ads;

/**
 * Receives the answer of an ad request: the ad, or null when there is none.
 */
public abstract class AdMessageListener {

	public abstract void onAdMessage(AdMessage message);
}
