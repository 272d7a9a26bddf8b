/*
 * A Runnable that starts an ACTION_VIEW intent for the stored URL from the owner view's context;
 * when no app can handle the URL, the error is only printed.
 */
package com.misadex.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a landing page of the house banner in the browser.
 */
class LandingOpener implements Runnable {
	final WebAdView owner;
	private final String url;

	LandingOpener(WebAdView view, String landingUrl) {
		owner = view;
		url = landingUrl;
	}

	public void run() {
		try {
			owner.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
