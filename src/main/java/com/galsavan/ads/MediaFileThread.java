package com.galsavan.ads;

import android.util.Log;

/**
 * The Class MediaFileThread.
 */
class MediaFileThread extends Thread {

    /** The m_ad view. */
    final AdView m_adView;

    /**
     * Instantiates a new media file thread.
     *
     * @param adview the adview
     */
    MediaFileThread(final AdView adview) {
        super();
        m_adView = adview;
    }

    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        // The directory is created before the file, because createNewFile fails when the parent is
        // missing. Errors are only logged.
        try {
            if (!m_adView.mediaDir.isDirectory()) {
                m_adView.mediaDir.mkdirs();
            }

            if (!m_adView.mediaFile.exists()) {
                m_adView.mediaFile.createNewFile();
            }
        } catch (Exception e) {
            Log.e("Galsavan Ads", "Media File error");
        }
    }
}
