/*
 * Wraps the SDK view lazily: nothing is built until the first query, and onDestroy releases the
 * SDK view only if one was made. Listener callbacks map to the base reports, and onAdShown
 * delivers message 0 synchronously when it already runs on the handler's thread.
 */
package com.misadex.project.ads;

import android.content.Context;
import android.widget.LinearLayout;

import com.galsavan.ads.AdListener;
import com.misadex.core.AdView;

/**
 * The GALSAVAN network: the embedded com.galsavan.ads banner view. Its first query builds the view,
 * which loads an ad at once; later queries ask it for the next ad. An ad shown answers gotAd, a
 * load without an ad failed.
 */
public class SubMisadexAdViewGalsavan extends AdView implements AdListener {

	private com.galsavan.ads.AdView galsavanView;

	public SubMisadexAdViewGalsavan(Context context) {
		super(context);
	}

	@Override
	public void query() {
		if (galsavanView == null) {
			galsavanView = new com.galsavan.ads.AdView(getContext());
			galsavanView.setAdListener(this);
			addView(galsavanView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
			galsavanView.refreshAd();
		}
	}

	@Override
	public void onDestroy() {
		if (galsavanView != null) {
			galsavanView.destroy();
		}
	}

	/**
	 * The container puts this view on screen at once, before the SDK checks that its ad is seen.
	 */
	public void onAdShown() {
		// On the handler's own thread the message is dispatched at once rather than queued, so the
		// container handles the ad before this callback returns; from other threads gotAd queues
		// it instead.
		if (containerHandler != null && containerHandler.getLooper().isCurrentThread()) {
			containerHandler.dispatchMessage(containerHandler.obtainMessage(0));
		} else {
			gotAd();
		}
	}

	public void onAdFailed(String errorCode, String errorMessage) {
		failed();
	}

	/**
	 * Layout and close events carry no result for the container.
	 */
	public void onLayoutDone(boolean popup) {
	}

	public void onAdClosed() {
	}
}
