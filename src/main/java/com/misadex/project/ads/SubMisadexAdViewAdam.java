/*
 * Adapts FlippableView to the mediation. query marks a pending request and starts a load, and the
 * view's listener callbacks become gotAd or failed only while that mark is set.
 */
package com.misadex.project.ads;

import android.content.Context;
import android.widget.LinearLayout;

import com.misadex.core.AdView;

import ads.view.FlippableView;
import app.ads.AdResponse;

/**
 * The flip banner as a network of the mediation ("ADAM")
 */
public class SubMisadexAdViewAdam extends AdView implements FlippableView.AdListener {

	private final FlippableView flippableView;
	// Set while a query waits for its answer; the banner's own refreshes answer no query
	private boolean queried = false;

	public SubMisadexAdViewAdam(Context context) {
		super(context);
		flippableView = new FlippableView(context);
		flippableView.setAdListener(this);
		addView(flippableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void query() {
		// Set before loadAd, so a callback delivered during loadAd still counts as the answer.
		queried = true;
		flippableView.loadAd();
	}

	public void onAdLoaded() {
		if (queried) {
			// Clearing the flag first means one query yields at most one answer.
			queried = false;
			gotAd();
		}
	}

	public void onAdFailed(AdResponse error, String message) {
		if (queried) {
			queried = false;
			failed();
		}
	}

	@Override
	public void clearAdView() {
		// Stops the banner's own refreshing while it is hidden; a later query loads again.
		flippableView.stopRefresh();
	}
}
