/*
 * AdView's creative bridge maps setEnabled(true) to ENABLED and setEnabled(false) to DISABLED.
 */
package app.ads.adview;

/**
 * State an MRAID creative reports for itself: ENABLED when the user has taken it up
 */
public enum AdState {
	DISABLED,
	ENABLED
}
