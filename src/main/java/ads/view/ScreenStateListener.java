package ads.view;

import app.ads.AdLog;
import app.ads.state.StateListener;

/**
	 * 디스플레이 상태의 변경 여부를 체크하고, {@link FlippableView}의 자동 새로 고침 여부를 토글하는 리스너<br>
	 * 광고가 전면에 있을 때만 동작한다.<br>
	 * - 디스플레이가 꺼질 경우: 자동 새로 고침을 false로 설정<br>
	 * - 디스플레이가 켜질 경우: 자동 새로 고침을 true로 설정
	 */
	class ScreenStateListener implements StateListener {
		
		final FlippableView owner;
		
		ScreenStateListener(FlippableView owner) {
			this.owner = owner;
		}
		
		@Override
		public void onStateChanged(boolean state) {
			// Refresh is toggled only while owner.adInForeground is set. Otherwise screen changes
			// leave refresh as it is, and a null adView is skipped.
			if (state) {
				if (owner.adInForeground) {
					AdLog.debug("Screen wake, ad in foreground. Enable refresh");
					if (owner.adView != null)
						owner.adView.setRefreshEnabled(true);
				}
			} else {
				if (owner.adInForeground) {
					AdLog.debug("Screen sleep, ad in foreground. Disable refresh");
					if (owner.adView != null)
						owner.adView.setRefreshEnabled(false);
				}
			}
		}
		
	}
