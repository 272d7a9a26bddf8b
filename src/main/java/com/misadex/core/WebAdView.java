/*
 * An AdView that wraps a 50 dp-high WebView showing a local banner file for the top or bottom
 * slot, chosen by topBanner. The constructor turns on JavaScript and file access, swallows drag
 * moves and exposes the "gotoAds" bridge for opening landing pages. If the registry already has a
 * banner for the slot, the constructor loads it straight away. query() repeats that check and
 * reports failed(), or loads the banner and reports gotAd().
 */
package com.misadex.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class WebAdView extends AdView {
	private WebView webView;
	/**
	 * This flag makes loadAd load a page at most once per instance, so repeated query() calls
	 * never reload it.
	 */
	private boolean loaded = false;
	public boolean topBanner = false;

	public WebAdView(Context context, boolean topBanner) {
		super(context, null);

		this.topBanner = topBanner;

		webView = new WebView(context);
		int bannerHeight = dpToPx(50);
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			bannerHeight);
		webView.setLayoutParams(l);

		setVerticalScrollBarEnabled(false);	
		setHorizontalScrollBarEnabled(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);		
		// The listener consumes ACTION_MOVE so the page cannot be scrolled by dragging, while taps
		// still reach the page.
		webView.setOnTouchListener(new MoveTouchListener(this));
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// The banner page and its images are local files.
		webView.getSettings().setAllowFileAccess(true);
		// The bridge's Handler is bound to the thread that runs this constructor, so building the
		// view on the UI thread keeps landing-page opens on that thread.
		webView.addJavascriptInterface(new JsBridge(this),
				"gotoAds");
		webView.setWebViewClient(new PageLoadClient(this));
		addView(webView);

		// If the slot has no banner yet, the WebView stays empty until a later query() finds one.
		if(topBanner){
			if (AdRegistry.getInstance().hasTopBanner()) {
				loadAd();
			}
		}else{
			if (AdRegistry.getInstance().hasBottomBanner()) {
				loadAd();
			}
		}
	}

	/**
	 * Converts dp to pixels.
	 */
	protected int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The 0.5 rounds to the nearest pixel: at density 2.0, 50 dp gives 100.5, which becomes
		// 100 px, and at density 1.5 it gives 75.5, which becomes 75 px.
		return (int) (dp * displayMetrics.density + 0.5f);
	}

	public void loadAd() {
		if (!loaded) {
			loaded = true;

			if(topBanner){
				webView.loadUrl("file://" + AdRegistry.getInstance().getTopBannerPath());
			}else{
				webView.loadUrl("file://" + AdRegistry.getInstance().getBottomBannerPath());
			}
		}
	}

	@Override
	public void clearAdView() {
		super.clearAdView();
	}

	@Override
	public void query() {
		if(topBanner){
			if (!AdRegistry.getInstance().hasTopBanner()) {
				failed();
				return;
			}
		}else{
			if (!AdRegistry.getInstance().hasBottomBanner()) {
				failed();
				return;
			}
		}
		// success
		loadAd();
		// gotAd is reported even when the page was already loaded by the constructor.
		gotAd();
	}

}
