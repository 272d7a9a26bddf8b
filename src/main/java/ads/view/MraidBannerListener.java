package ads.view;

import app.ads.AdLog;
import app.ads.AdMessage;
import app.ads.AdMessageListener;
import app.ads.AdResponse;
import app.ads.AdUtil;

	/**
	 * 광고 메시지를 받는 리스너<br>
	 * - MRAID 광고가 inline 위치가 아니거나 표시할 수 없으면 NOAD 오류로 처리한다.<br>
	 * - 그 외에는 광고 메시지를 처리한다.
	 */
	class MraidBannerListener extends AdMessageListener {
		
		final FlippableView owner;
		
		MraidBannerListener(FlippableView owner) {
			this.owner = owner;
		}
		
		@Override
		public void onAdMessage(AdMessage message) {
			//메세지가 있고 && 메세지의 타입이 Mraid 일때
			if (message != null) {
				// An MRAID ad counts as NOAD unless its placement is "inline" and owner has a
				// content view. Other ad types skip this check.
				if (message.getAdType().equals("MRAID") && (!message.getPlacement().equals("inline") || !AdUtil.hasContentView(owner))) {
					AdLog.info("AdView", "Invalid Mraid Banner Ad");
					owner.handleError(AdResponse.AD_DOWNLOAD_ERROR_NOAD, AdResponse.AD_DOWNLOAD_ERROR_NOAD.toString());
				}
				else {
					owner.processAdMessage(message);
				}
			} else {
				// A null message is handled the same as no ad.
				owner.handleError(AdResponse.AD_DOWNLOAD_ERROR_NOAD, AdResponse.AD_DOWNLOAD_ERROR_NOAD.toString());
			}
		}
		
	}
