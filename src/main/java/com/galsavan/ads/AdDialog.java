/*
 * Shows an ad page full screen inside a dialog. The constructor sets up a window with no title,
 * full-screen and transparent, fills it with a web view that has JavaScript on, and loads the
 * content URL as its last step. Script calls from the page reach the dialog through the callback
 * object, which passes them on to the dismiss handler.
 */
package com.galsavan.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

/**
 * The full-screen dialog of a 3-D ad: its page (the ad's content URL) in a web view. Through
 * AdDialogCallback the page closes it (message 0) or plays the ad's video full screen (message
 * 200), and hears onMovieFinished when the video closes.
 */
class AdDialog extends Dialog
{
	RelativeLayout containerLayout;
	WebView webView;
	AdData adData;
	AdUtils viewUtil;

	/** The video that message 200 plays: the ad's link data. */
	String clickUrl;

	AdDialogCallback callback;
	final AdDismissHandler dismissHandler;

	@SuppressWarnings("deprecation")
	AdDialog(Context context, AdData adData, AdUtils viewUtil)
	{
		super(context);
		this.adData = adData;
		this.viewUtil = viewUtil;
		clickUrl = adData.getLinkData();
		dismissHandler = new AdDismissHandler(this);
		callback = new AdDialogCallback(this);

		// The platform accepts requestWindowFeature only before setContentView, so the window is
		// set up before any view is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		containerLayout = new RelativeLayout(context);
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// The bridge is registered before loadUrl, so the object already exists when the page's
		// scripts first run.
		webView.addJavascriptInterface(callback, "galsavan");
		containerLayout.addView(webView, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		setContentView(containerLayout);

		webView.loadUrl(adData.getContentUrl());
	}
}
