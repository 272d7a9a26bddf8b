package com.galsavan.ads;

import android.view.View;

/**
 * Closes the dialog and destroys its web view when the close button is clicked.
 */
class CloseClickListener2 implements View.OnClickListener {
    
    /** The dialog. */
    final AdDialog2 dialog;

    /**
     * Instantiates a new close click listener2.
     *
     * @param dialog2 the dialog
     */
    CloseClickListener2(final AdDialog2 dialog2) {
        dialog = dialog2;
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
            dialog.webView.destroy();
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
