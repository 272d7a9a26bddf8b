package com.galsavan.ads;

import android.webkit.DownloadListener;

class DownloadStartListener2 implements DownloadListener {
    
    /** The dialog. */
    final AdDialog2 dialog;

    /**
     * Instantiates a new download start listener2.
     *
     * @param dialog2 the dialog
     */
    DownloadStartListener2(final AdDialog2 dialog2) {
        this.dialog = dialog2;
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
