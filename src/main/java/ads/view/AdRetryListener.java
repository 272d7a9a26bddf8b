package ads.view;

import app.ads.AdMessage;
import app.ads.adview.AdRetryCallback;
import app.ads.adview.AdView;

/**
	 * {@link AdRetryCallback#onAdRetry(AdView)}가 호출되면 광고 메시지를 핸들러로 보내는 리스너
	 */
	class AdRetryListener implements AdRetryCallback {
		
		final FlippableView owner;
		final AdMessage adMessage;
		
		AdRetryListener(FlippableView owner, AdMessage message) {
			this.owner = owner;
			adMessage = message;
		}
		
		@Override
		public void onAdRetry(AdView adView) {
			// Code 148 takes the same handler path as 147, so a retry stops refresh and opens the
			// click URL.
			owner.handler.sendMessage(owner.handler.obtainMessage(148, adMessage));
		}
		
	}
