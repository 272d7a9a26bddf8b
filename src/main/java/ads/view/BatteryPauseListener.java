package ads.view;

import app.ads.AdLog;
import app.ads.state.StateListener;

/**
	 * 배터리 상태의 변경 여부를 체크하고, {@link FlippableView}의 자동 새로 고침 여부를 토글하는 리스너<br>
	 * 배터리 상태가 낮음일 경우: 자동 새로 고침을 false로 설정<br>
	 * 배터리 상태가 낮음이 아닐 경우 ({@link FlippableView}가 Activitiy에 표시될 경우에만): 자동 새로 고침을 true로 설정
	 * <br>
	 * - batteryOk를 true로 초기화 한다.<br>
	 * - 배터리 레벨이 LOW가 되면 배너 새로고침을 멈추고 batteryOk를 뒤집는다.<br>
	 * - 배터리 레벨이 LOW가 아니고 batteryOk가 false인 경우 배너 새로고침을 시작하고 batteryOk를 뒤집는다.
	 */
	class BatteryPauseListener implements StateListener {
		
		final FlippableView owner;
		
		//배터리 부족 시 뒤집히는 플래그. false일 때만 새로 고침을 다시 시작한다.
		boolean batteryOk;
		
		BatteryPauseListener(FlippableView owner) {
			this.owner = owner;
			// Because the flag starts true, a not-low event before any low event never enables
			// refresh.
			this.batteryOk = true;
		}
		
		@Override
		public void onStateChanged(boolean state) {
			//배터리 레벨이 낮음
			if (!state) {
				AdLog.debug("Battery Low, pause refresing ad.");
				//플래그를 뒤집는다.
				batteryOk = (batteryOk) ? false : true;
				if (owner.adView != null)
					owner.adView.setRefreshEnabled(false);
			}
			//배터리 레벨이 낮지 않음
			else {
				//restart ad
				if (!batteryOk && owner.adInForeground) {
					//플래그를 뒤집는다.
					batteryOk = (batteryOk) ? false : true;
					
					if (owner.adView != null)
						owner.adView.setRefreshEnabled(true);
				}
			}
		}
		
	}
