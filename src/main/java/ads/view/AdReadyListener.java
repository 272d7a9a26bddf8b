package ads.view;

import app.ads.AdMessage;
import app.ads.adview.AdReadyCallback;
import app.ads.adview.AdView;

/**
	 * 광고가 준비되었을 때 실행되는 리스너
	 */
	class AdReadyListener implements AdReadyCallback {
		
		final FlippableView owner;
		final AdMessage adMessage;
		
		AdReadyListener(FlippableView owner, AdMessage message) {
			this.owner = owner;
			adMessage = message;
		}
		
		@Override
		public void onAdReady(AdView adView) {
			// Code 145 leads to the handler case that shows the ad when the owner is ready.
			owner.handler.sendMessage(owner.handler.obtainMessage(145, this.adMessage));
		}
		
	}
