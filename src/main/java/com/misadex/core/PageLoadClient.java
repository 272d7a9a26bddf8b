/*
 * A WebViewClient set on each banner's WebView; it keeps its WebAdView but does nothing when a
 * page finishes loading.
 */
package com.misadex.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

//Page load event.
class PageLoadClient extends WebViewClient {
 final WebAdView owner;

public void onPageFinished(WebView view, String url) {
    }

	PageLoadClient(WebAdView view) {
		owner = view;
	}
	
}
