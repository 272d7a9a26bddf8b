package ads.view;

import app.ads.AdResponse;
import app.ads.adview.AdView;
import app.ads.adview.FailToDrawCallback;

/**
 * AdView에서 FailToDraw가 날 때 실행되는 리스너
 */
class FailToDrawListener implements FailToDrawCallback {
	final FlippableView owner;

	FailToDrawListener(FlippableView owner) {
		this.owner = owner;
	}

	@Override
	public void onFailToDraw(AdView adView) {
		// A draw failure goes through the same error path as a failed download.
		owner.handleError(AdResponse.AD_DOWNLOAD_ERROR_FAILTODRAW,
				AdResponse.AD_DOWNLOAD_ERROR_FAILTODRAW.toString());
	}
	
}
