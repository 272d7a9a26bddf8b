/*
 * Receives the state that an MRAID page sets through adview.setEnabled, on the UI thread.
 */
package app.ads.adview;

public interface EnabledCallback {

	void onEnabledChanged(AdView adView, AdState state);
}
