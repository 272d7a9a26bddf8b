package ads.view;

import app.ads.AdMessage;
import app.ads.adview.AdState;
import app.ads.adview.AdView;
import app.ads.adview.EnabledCallback;

/**
	 * AdView의 상태가 {@link AdState#ENABLED}가 되면<br>
	 * 광고 메시지를 핸들러로 보내는 리스너
	 */
	class EnabledListener implements EnabledCallback {
		
		final FlippableView owner;
		final AdMessage adMessage;
		
		EnabledListener(FlippableView owner, AdMessage adMessage) {
			this.owner = owner;
			this.adMessage = adMessage;
		}
		@Override
		public void onEnabledChanged(AdView adView, AdState state) {
			// Only the change to ENABLED posts a message, and null or other states are ignored.
			// Code 147 leads to the handler case that stops refresh and opens the click URL.
			if (state != null && state.equals(AdState.ENABLED))
				owner.handler.sendMessage(owner.handler.obtainMessage(147, this.adMessage));
		}
		
	}
