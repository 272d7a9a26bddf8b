package com.misadex.core;

/**
 * Loop owned by one AdRotator. It records one show and one page view, then every 2 s reloads
 * settings and, while a banner view exists, requests the next ad.
 */
class RefreshThread extends Thread {
	 final AdRotator owner;

	 RefreshThread(AdRotator container) {
		owner = container;
	}
        public void run()
        {
            try
            {
                owner.recordShow("-100");
                StatsReporter.getInstance(owner.activity).recordPageView(owner.activityShortName);

                Thread.sleep(500);

                // Ends when interrupted. An interrupt during either sleep also exits, through the
                // empty catch.
                while(!isInterrupted())
                {
                    owner.loadCachedSettings();
                    if(owner.adBannerView != null)
                    {
                        owner.tickSchedule();
                        owner.requestNextAd();
                    }
                    Thread.sleep(2000);
                }
            }
            catch(InterruptedException interruptedexception) { }
        }

  
}
