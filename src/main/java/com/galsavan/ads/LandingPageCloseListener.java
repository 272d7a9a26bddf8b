/*
 * Bound in LandingPageDialog's constructor to the close button. It works directly on the dialog's
 * package-private webView field.
 */
package com.galsavan.ads;

import android.view.View;

/**
 * Closes the dialog and destroys its web view when the close button is clicked.
 */
class LandingPageCloseListener implements View.OnClickListener {
    
    /** The dialog. */
    final LandingPageDialog dialog;

    /**
     * Instantiates a new landing page close listener.
     *
     * @param dialog the dialog
     */
    LandingPageCloseListener(final LandingPageDialog dialog) {
        this.dialog = dialog;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(final View v) {
        try {
            // The web view is destroyed before dismiss and must not be used afterwards. Exceptions
            // are ignored, so the click never throws.
            dialog.webView.destroyDrawingCache();
            // All three calls share one try, so a failure in either destroy call skips dismiss.
            dialog.webView.destroy();
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
