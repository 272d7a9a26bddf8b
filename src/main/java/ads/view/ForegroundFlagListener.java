package ads.view;

import app.ads.state.StateListener;

/**
	 * 앱이 전면에 있는지 여부를 받아 {@link FlippableView}에 저장하는 리스너
	 */
	class ForegroundFlagListener implements StateListener {
		
		final FlippableView owner;
		
		ForegroundFlagListener(FlippableView owner) {
			this.owner = owner;
		}
		
		@Override
		public void onStateChanged(boolean state) {
			// This only stores the flag and changes no refresh state.
			owner.adInForeground = state;
		}
		
	}
