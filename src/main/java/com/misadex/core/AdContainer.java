/*
 * A frame layout that holds a default web banner and swaps in ad views passed to showAd with a
 * half-second cross-fade. When the fade-in ends, a FadeListener hides the outgoing views and
 * clears the switching flag. The create, resume, pause and destroy calls go to whichever ad was
 * shown last. Touch-downs are watched but not consumed, and at most one click per 5 s is counted
 * for the current ad id and page name.
 */
package com.misadex.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import java.util.Date;

public class AdContainer extends FrameLayout {

    private AdView currentAd;
    /**
     * Click reporting passes this value to Integer.parseInt, so every id given to showAd must be a
     * numeric string.
     */
    private String adId = "-100";
    public String pageName = "";
    WebAdView adView;
    /**
     * Starting at -1 means the first touch always passes the 5 s check.
     */
    protected long lastTouchTime = -1;
    private static String reportUrl = "http://stats.example/report2.jsp";
    /**
     * This flag is set when showAd begins and cleared by FadeListener.onAnimationEnd. While it is
     * set, showAd ignores new calls and leaves adId unchanged.
     */
    boolean switching = false;

    public AdContainer(Context context) {
        this(context, null);
    }

    public AdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAdView();
    }

    public void createAd() {
        if(currentAd != null)
            currentAd.onCreate();
    }

    public void showAd(final AdView target, String strId) {
        // Re-showing the current id does nothing, and so does any call made while a fade is still
        // running.
        if(!adId.equals(strId) && !switching) {
            switching = true;
            adId = strId;
            // The flag stops the same view from being added twice, because addView rejects a child
            // that already has a parent.
            if(!target.bAttached) {
                addView(target);
                target.bAttached = true;
            }

            // fade out the default view and fade in the new one
            if(adView.getVisibility() == VISIBLE) {
                AlphaAnimation out = new AlphaAnimation(1.0f, 0.0f);
                out.setDuration(500);
                adView.setAnimation(out);
                adView.startAnimation(out);
            }

            target.setVisibility(VISIBLE);
            AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
            in.setDuration(500);

            // The listener captures the outgoing ad before currentAd is replaced, so it hides the
            // old view and not the new one.
            in.setAnimationListener(new FadeListener(this, currentAd));

            target.setAnimation(in);
            target.startAnimation(in);

            currentAd = target;
        }
    }

    public void resumeAd() {
        if(currentAd != null) {
            currentAd.onResume();
        }
    }

    public void destroyAd() {
        if(currentAd != null) {
            currentAd.onDestroy();
        }
    }

    public void pauseAd() {
        if(currentAd != null) {
            currentAd.onPause();
        }
    }

    public void clearAds() {
        if(currentAd != null) {
            currentAd.clearAdView();
        }
        removeAllViews();
        // FadeListener checks for this null before it hides the default banner.
        adView = null;
    }

    protected void initAdView() {
        adView = new WebAdView(getContext(), true);
        addView(adView);
    }
    
    @Override
	public boolean onInterceptTouchEvent (MotionEvent ev)
    {
    	
    	// intercept touch event
    	if(ev.getAction() == MotionEvent.ACTION_DOWN)
    	{
    		// stat report
    		Date curTime = new Date();
    		// Example: after a click at 10000 ms, a touch at 14000 is skipped because 15000 >
    		// 14000, while a touch at 15000 is counted.
    		if(lastTouchTime + 5000 <= curTime.getTime())
    		{
				lastTouchTime = curTime.getTime();
				StatsReporter.getInstance(getContext())
						.recordHourlyClick(Integer.parseInt(this.adId));
				// recordDailyClick also uploads the logs, so each counted click starts a report.
				StatsReporter.getInstance(getContext())
						.recordDailyClick(this.pageName);
    		}
    	}
	    // Returning false lets the child views still receive the touch.
	    return false;
	}
}
