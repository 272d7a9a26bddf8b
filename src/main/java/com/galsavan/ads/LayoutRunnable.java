/*
 * Makes the shared static layout the only child of the AdView and tells the listener that layout
 * is done. Because it changes the view tree, it must run on the UI thread.
 */
package com.galsavan.ads;

import android.util.Log;

/**
 * The Class LayoutRunnable.
 */
class LayoutRunnable implements Runnable {
    
    /** The m_ad view. */
    final AdView m_adView;

    /**
     * Instantiates a new layout runnable.
     *
     * @param adview the adview
     */
    LayoutRunnable(final AdView adview) {
        m_adView = adview;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            m_adView.removeAllViews();
            m_adView.addView(AdView.layout);
            if (m_adView.adListener != null) 
                m_adView.adListener.onLayoutDone(false);
        } catch (Exception e) {
            // On failure, -100 is recorded without notifying the listener. The finally clears
            // loading and animation state either way.
            Log.e("Galsavan Ads", "Failed to Layout");
            m_adView.errorCode = "-100";
            m_adView.errorMessage = "SDK error ( Failed to Layout )";
            return;
        } finally {
            m_adView.loading = false;
            m_adView.clearDisappearingChildren();
            m_adView.clearAnimation();
        }
    }
}
