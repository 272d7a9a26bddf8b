package ads.view;

import app.ads.adview.AdLoadInfo;
import app.ads.adview.AdLoadedCallback;
import app.ads.adview.AdView;

/**
	 * 광고가 불러와질 때 실행되는 리스너
	 */
	class AdLoadedListener implements AdLoadedCallback {
		
		final FlippableView owner;
		
		AdLoadedListener(FlippableView owner) {
			this.owner = owner;
		}
		
		@Override
		public void onAdLoaded(AdView adView, AdLoadInfo info) {
			// Refresh is re-enabled before handleAdLoaded runs, and a null adView skips only that
			// step.
			if (owner.adView != null)
				owner.adView.setRefreshEnabled(true);
			owner.handleAdLoaded();
		}
		
	}
