/*
 * AdView calls onFailToDraw when an image ad's picture cannot be fetched or an MRAID ad has no
 * creative URL.
 */
package app.ads.adview;

public interface FailToDrawCallback {

	void onFailToDraw(AdView adView);
}
