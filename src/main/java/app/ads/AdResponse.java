package app.ads;

/**
 * Why no ad could be shown
 */
public enum AdResponse {
	// The server had no ad, or one this banner cannot show
	AD_DOWNLOAD_ERROR_NOAD,
	// The ad came but could not be drawn
	AD_DOWNLOAD_ERROR_FAILTODRAW
}
