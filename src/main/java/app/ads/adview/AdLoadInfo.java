package app.ads.adview;

import app.ads.AdMessage;

/**
 * What was loaded
 */
public class AdLoadInfo {

	public final AdMessage message;

	AdLoadInfo(AdMessage message) {
		this.message = message;
	}
}
