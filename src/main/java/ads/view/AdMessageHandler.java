package ads.view;

import android.os.Handler;
import android.os.Message;

import app.ads.AdMessage;

/**
	 * 리스너들이 보낸 광고 메시지를 처리하는 Handler
	 */
	class AdMessageHandler extends Handler {
		
		final FlippableView owner;
		
		AdMessageHandler(FlippableView owner) {
			this.owner = owner;
		}
		
		@Override
		public void handleMessage(Message msg) {
			//msg(Message), m(AdMessage)
			AdMessage m = null;
			// msg.obj may be absent or of another type, which leaves m null and skips the show.
			if (msg.obj != null && msg.obj instanceof AdMessage)
				m = (AdMessage) msg.obj;
			
			switch (msg.what) {
			//145 -> AdReadyListener에서 광고가 준비되었을 때
			//147 -> EnabledListener에서 광고가 활성화되었을 때
			//148 -> AdRetryListener에서
				case 145:
					if (owner != null && owner.isReady() && m != null && m.getAdType() != null)
						owner.showAd();
					break;
				// Codes 147 and 148 share one path: stop refresh, open the click URL if a message
				// came with it, then record the click.
				case 147:
				case 148:
					//자동 새로 고침을 멈춘다.
					if (owner.adView != null)
						owner.adView.setRefreshEnabled(false);
					//메시지가 있으면 클릭 URL을 연다.
					if (m != null)
						owner.openUrl(m.getClickUrl());
					//click event 감지
					owner.handleAdClick();
					break;
			}
		}
		
	}
