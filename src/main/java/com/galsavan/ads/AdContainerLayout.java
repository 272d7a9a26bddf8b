package com.galsavan.ads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The Class AdContainerLayout.
 */
class AdContainerLayout extends RelativeLayout {

    /** The m_ad view. */
    final AdView m_adView;
    
    /** The content view. */
    private View contentView;
    
    /** The full screen. */
    private boolean fullScreen;
    
    /** The ad types shown as a banner strip. */
    private String bannerTypes;

    
    /**
     * Instantiates a new ad container layout.
     *
     * @param adview the adview
     * @param context the context
     * @param contentView the content view
     * @param isFullScreen the is full screen
     * @param bannerTypes the ad types shown as a banner strip
     */
    public AdContainerLayout(final AdView adview, Context context,
            RelativeLayout contentView, boolean isFullScreen,
            String bannerTypes) {
        // Only stores the content view, full-screen flag and format list. Nothing is added as a
        // child here, so the content view is not attached by this constructor.
        super(context);
        m_adView = adview;
        this.contentView = contentView;
        this.fullScreen = isFullScreen;
        this.bannerTypes = bannerTypes;
    }

}
