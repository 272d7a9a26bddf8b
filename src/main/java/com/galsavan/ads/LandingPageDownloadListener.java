/*
 * Installed by LandingPageDialog as the web view's download listener. Only the URL is passed on:
 * user agent, content disposition, MIME type and length are dropped, so the receiving app fetches
 * the file itself.
 */
package com.galsavan.ads;

import android.webkit.DownloadListener;

class LandingPageDownloadListener implements DownloadListener {
    
    /** The dialog. */
    final LandingPageDialog dialog;

    /**
     * Instantiates a new landing page download listener.
     *
     * @param dialog the dialog
     */
    LandingPageDownloadListener(final LandingPageDialog dialog) {
        this.dialog = dialog;
    }

    /* (non-Javadoc)
     * @see android.webkit.DownloadListener#onDownloadStart(java.lang.String, java.lang.String, java.lang.String, java.lang.String, long)
     */
    @Override
    public void onDownloadStart(final String url, final String userAgent,
            final String contentDisposition, final String mimetype,
            final long contentLength) {
        // The page never downloads itself. The URL goes to an external app, and a missing handler
        // is ignored.
        dialog.openExternal(url);
    }
}
