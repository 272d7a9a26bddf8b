/*
 * Decides, for each link the landing page follows, whether it stays in the dialog's web view or
 * leaves the app through LandingPageDialog.openExternal. The page start and finish callbacks have
 * empty bodies, so they add nothing to the default handling.
 */
package com.galsavan.ads;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LandingPageWebViewClient extends WebViewClient {
    
    /** The dialog. */
    final LandingPageDialog dialog;

    /**
     * Instantiates a new landing page web view client.
     *
     * @param dialog the dialog
     */
    LandingPageWebViewClient(final LandingPageDialog dialog) {
        super();
        this.dialog = dialog;
    }

    /* (non-Javadoc)
     * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
     */
    @Override
    public void onPageFinished(final WebView view, final String url) {
    }

    /* (non-Javadoc)
     * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
     */
    @Override
    public void onPageStarted(final WebView view, final String url,
            final Bitmap bitmap) {
    }

    /* (non-Javadoc)
     * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Returns true (handled here) unless openExternal finds no activity. A null view or any
        // exception also leaves it true.
        boolean retval = true;

        try {
            // A null view skips all routing and still returns true, so that navigation is dropped.
            if (view != null) {
                // YouTube links and URLs carrying galsavan_action_param=open_browser always go to an
                // external app.
                Pattern youtubePattern = Pattern
                        .compile("^(https?:\\/\\/)((\\w+\\.)?(youtube.com)|(youtu.be))");
                // find is used rather than matches, so the anchored pattern only has to match the
                // start of the URL. For example, a host m.youtube.com matches because the optional
                // word-and-dot group takes "m.".
                Matcher yMatcher = youtubePattern.matcher(url);
                Pattern pattern = Pattern
                        .compile("galsavan_action_param=open_browser");
                // This parameter may appear anywhere in the URL, in the query or elsewhere.
                Matcher matcher = pattern.matcher(url);

                // Reached only when neither pattern matched. Plain http and https links then stay
                // in the page, while schemes such as market: leave it.
                if (!(yMatcher.find()) && !(matcher.find())) {
                    // Other http and https URLs load inside this web view. Any other scheme, such
                    // as tel: or market:, is opened externally.
                    if (!(url.startsWith("http://"))
                            && !(url.startsWith("https://")))
                        retval = dialog.openExternal(url);
                    else
                        view.loadUrl(url);
                } else {
                    // openExternal's result is returned. When no app handles the link this gives
                    // false, so the web view loads the link itself.
                    retval = dialog.openExternal(url);
                }
            }
        } catch (Exception e) {
        }
        return retval;
    }
}
