package com.misadex.core;

import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * Object exposed to the banner page's JavaScript as "gotoAds".
 */
public class JsBridge {
	final WebAdView owner;
	private final Handler handler;

    public JsBridge(WebAdView webadview) {
        owner = webadview;
        // new Handler() binds to the constructing thread's Looper, so the bridge must be created
        // on a thread that has one.
        handler = new Handler();
    }

    /**
     * Called by the banner page as gotoAds.open(url): opens the ad's landing page on the UI thread.
     */
    @JavascriptInterface
    public void open(String url) {
        handler.post(new LandingOpener(owner, url));
    }
}
