/*
 * Carries no data; AdView creates a new one for each ad it loads.
 */
package app.ads.adview;

/**
 * Handed to AdLoadedCallback with each ad loaded
 */
public class AdLoadInfo {

	AdLoadInfo() {
	}
}
