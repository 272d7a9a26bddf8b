/*
 * Drives one banner container. It reads the cached config, builds a schedule of ad ids with
 * display seconds for the attached activity's page, and at each due time asks the matching network
 * view to fetch an ad. tickSchedule posts due entries through ImmediateHandler and requestNextAd
 * posts through TimedHandler, each carrying the id as the message code. requestAd and tryShowAd
 * are the matching entry points that bind a callback and query the provider, with tryShowAd also
 * gated by intervals and per-id weights. Providers are created by reflection from AdRegistry's
 * id-to-class map, at most once per class.
 */
package com.misadex.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This class aggregates provider-specific ad classes and rotates them according to a schedule.
// The schedule is cached in local storage.
public class AdRotator {
    
    /**
     * Called at most once per container, with a non-empty version string read from the cached
     * settings.
     */
    private VersionListener versionListener;    
    
	/**
	 * Null while no scheduler runs. startTimer creates one only when this is null, and stopTimer
	 * clears it.
	 */
	private RefreshThread schedulerThread;
	
	// The ad source that's currently being displayed
	String currentAdId = "-100";
	
	/**
	 * The banner all ads appear in. startTimer does nothing while it is null.
	 */
	AdContainer adBannerView = null;	
					
	// How often to pull new ads in specific situations
	protected int intervalSeconds = 20;

	// When the last timed ad was loaded
	long lastLoadTime = 0;

	// When the last ad display was requested
	private long lastDisplayTime = 0;
	
	// Whether the cached settings have been loaded
	private boolean settingsLoaded = false;
	
	// Schedule entries in display order
	private ArrayList schedule = new ArrayList();
	
	// Weight per ad id
	protected Hashtable maxImpressions = new Hashtable();
	// Ad ids requested for timed display
	protected ArrayList activeAdIds = new ArrayList();	
	// When the first immediate ad was shown
	protected long firstRequestTime = 0;
	
	// The parent activity reference
	Activity activity = null;
	
	// Message handling
	private Handler immediateHandler = new ImmediateHandler(this);	
	/**
	 * Both handlers carry the ad id in Message.what, so every id posted through them must parse as
	 * an int.
	 */
	private Handler timedHandler = new TimedHandler(this);

	// list of providers instantiated (but not destroyed) by this container
	private ArrayList adViews = new ArrayList();
	
	// When to request the next ad - controlled by the schedule
	private int scheduleIndex = 0;
	/**
	 * Device time in ms at which tickSchedule posts the next entry. 0 means the next entry is due
	 * at once.
	 */
	private long nextDisplayTime = 0;
	
	// How long to wait until next display is requested
	long displayDelayMs = 0;
		
	/**
	 * Full class name of the attached activity, matched against page names in the cached settings.
	 */
	protected String activityClassName = "";	
	/**
	 * Part after the last dot. It keeps its old value when there is no dot past index 0.
	 */
	protected String activityShortName = "";
	
	private boolean versionNotified = false;
	
	// Instantiates a new provider (ad handler class) or returns an existing one
	// of the same type
	private AdView getProvider(String className) {
		AdView retVal = null;
		int size = adViews.size();
		for (int i = 0; i < size; i++) {
			retVal = (AdView) adViews.get(i);
			// Matched by exact class name, so one instance per provider class serves every ad id
			// mapped to that class.
			if (retVal.getClass().getName().equals(className)) {
				return retVal;
			}
		}

		// Needed because after the loop retVal holds the last cached provider, which did not
		// match.
		retVal = null;
		
		try {

			// The class needs a public constructor taking a Context, and it gets the current
			// activity. On any reflection failure null is returned and nothing is cached, so the
			// next call tries again.
			Constructor providerConstructor = Class.forName(className)
					.getConstructor(Context.class);
			retVal = (AdView) providerConstructor.newInstance(activity);
			
			adViews.add(retVal);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return retVal;
	}
	
	/**
	 * Replaces the schedule and weights with those of the first page whose name equals
	 * activityClassName. Returns false when there is no activity, no page matches, or a
	 * JSONException is raised. In that last case the schedule may already be cleared.
	 */
	private boolean applyPageSettings(JSONArray pages) {
        boolean settingsApplied = false;
        // The lock is reentrant, and loadCachedSettings already holds it when it calls this
        // method.
        synchronized(this) {
        	if (activity != null) {
    			try {
    				if (pages != null) {
    					for (int ii = 0; ii < pages.length(); ii++) {	
    						// Page names are compared with the full class name, such as
    						// "com.app.MainActivity", not with the short name.
    						String page = pages.getJSONObject(ii).get("name").toString();
    						if (page.equals(activityClassName)) {
    							JSONArray settingsNew = pages.getJSONObject(ii).getJSONArray("setting");  
    							
    							schedule.clear();
    							
    							for (int i = 0; i < settingsNew.length(); i++) {
    								JSONObject scheduleItem = settingsNew.getJSONObject(i);
    								        								
    								ScheduleEntry newEntry = new ScheduleEntry(this);

    								// The aid is kept as the JSON value's string form, so a JSON 3
    								// becomes "3".
    								newEntry.adId = scheduleItem.get("aid").toString();        								        								
    								// sec may be a decimal and is truncated, e.g. 12.9 becomes 12.
    								newEntry.showSeconds = (int) Double.parseDouble(scheduleItem.get("sec").toString());    								        		
            						schedule.add(newEntry);            								
    							}
    							
    							// getJSONArray throws when maxi is missing, so settingsApplied
    							// stays false even though the schedule was replaced.
    							JSONArray maxImpressionsLoaded = pages.getJSONObject(ii).getJSONArray("maxi");    							
    							    							
    							if (maxImpressionsLoaded != null) {
	    							// Old weights are dropped only once the new list is found, so
	    							// an empty maxi list leaves no weights at all.
	    							maxImpressions.clear();
	    							
	   								for (int i = 0; i < maxImpressionsLoaded.length(); i++) {
	   									JSONObject scheduleItem = maxImpressionsLoaded.getJSONObject(i);
	   									
	   									// Ids pass through int so keys match the plain string ids
	   									// used elsewhere, e.g. 7.0 becomes key "7".
	   									int adId = (int)Double.parseDouble(scheduleItem.get("aid").toString());
	   									int weight = (int) Double.parseDouble(scheduleItem.get("w").toString()); 
	   									maxImpressions.put(Integer.toString(adId), weight);        								        								       	
	   								}    						
    							}
    							
    							settingsApplied = true;            							
    							// The first matching page wins, and later pages with the same name
    							// are ignored.
    							break;
    						}
    					}						
    				}			
    			} catch (JSONException e) {
    			}    	
    		}        	
        	
        	return settingsApplied;
        }
	}
	
	// Entry point for asynchronous processing of a potential ad show.
	//
	// The method checks a number of conditions before attaching an ad:
	// 1. That the next in schedule is not the one that's currently displayed
	// 2. That enough time has passed since the previous load and display
	// 3. That the ad id resolves to a provider class
	//
	// if all clear, we bind a callback handler to the provider instance
	// and make it request an ad.
	// When the provider receives an ad, it reports it back to the callback handler
	void tryShowAd(String which) {
		// Asking for the id already on screen does nothing.
		if (!which.equals(currentAdId)) {
			
			// An id with no registered network class is skipped without recording anything.
			String providerClass = AdRegistry.getInstance().resolveProvider(which);

			if (!providerClass.equals("")) {
				// The provider is looked up before the time gates, so it may be created even when
				// this call shows nothing.
				AdView provider = getProvider(providerClass);
				
				long timeNow = new Date().getTime();
				
				// Both gaps must hold: intervalSeconds since the last timed load (20 s by
				// default), and 5 s since the last display request.
				if (lastLoadTime + intervalSeconds * 1000 <= timeNow && lastDisplayTime + 5000 <= timeNow) {					
					
	            	// The id must have a weight in maxImpressions, because unboxing needs a value.
	            	// Ids from requestNextAd always have one, since it picks them from this
	            	// table's keys.
	            	int max = (Integer) maxImpressions.get(which);         	            	
	            	
	            	// if max is set to "ignored" (value of 1 or less), then ad is chosen according to schedule
	            	// if the max is higher than 1, we then check for 5 seconds * count
	            	// so for the count of 2, the time after the first request needs to be 10 seconds to display
	            	// an actual ad
	            	
	            	boolean useProvider = true;
                                
	            	Log.v("MISADEX", "GO .." + max);
	            	
	            	if (max <= 1) {
	            		// the ad is selected according to schedule
                		useProvider = true;
                	} else {
	            		// While firstRequestTime is 0 this check passes at once. With weight 3 it
	            		// waits until 15 s after the first immediate ad.
	            		if (timeNow < firstRequestTime + max * 5 * 1000) {
	            			// we don't have enough seconds to fill the max
	            			useProvider = false;
	            		} 
	            	}            	
	            	
	            	if (useProvider) {
	            		// Reset so the next immediate ad starts a new weight window.
	            		firstRequestTime = 0;
		            	
		            	// Set before the provider answers, so the 5 s gap counts from the request,
		            	// not from the load.
		            	lastDisplayTime = timeNow;

		            	// Counted in the hourly and daily stats before the provider is queried.
		            	recordShow(which);

						Log.v("MISADEX", "GO AHEAD.." + which);
						
						// Marks the id so requestNextAd skips it until the list is cleared.
						synchronized(activeAdIds) {
							activeAdIds.add(which);
						}
						
						try {
	
							TimedAdCallback callback = new TimedAdCallback(this, which, provider);
	
							// A provider that failed to construct is still recorded and marked
							// active, but nothing is queried.
							if (provider != null) {
								// Bound before query, so the provider holds the callback before it
								// can report a result.
								provider.bindToMisadexContainer(callback);
								provider.query();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}	
	            	}
				}
			}
		}
	}
	
	// Entry point for synchronous processing of a potential ad show
	// This method is called for the schedule entries posted by tickSchedule
	// It is essentially a light version of tryShowAd, with success checks minimal
	void requestAd(String which) {
		// No time gate here. ImmediateAdCallback decides whether the result is shown. The request
		// is recorded even if the provider cannot be created.
		if (!which.equals(currentAdId)) {
			String providerClass = AdRegistry.getInstance().resolveProvider(which);
			if (!providerClass.equals("")) {
				recordShow(which);
				
				AdView provider = getProvider(providerClass);
				try {
					
					// An ImmediateAdCallback here, where tryShowAd binds a TimedAdCallback, so the
					// provider reports to a different callback depending on which path asked.
					ImmediateAdCallback callback = new ImmediateAdCallback(this, which, provider);
					
					if (provider != null) {
						provider.bindToMisadexContainer(callback);
						provider.query();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void postImmediate(String which) {
		if (!which.equals(currentAdId)) {
			if (activity != null) { 
				// For example, "12" is sent as what 12. No message is sent for the id on screen or
				// while no activity is attached.
				immediateHandler.sendEmptyMessage(Integer.parseInt(which));
			}
		}
	}
	
	private void postTimed(String which) {
		if (!which.equals(currentAdId)) {
			if (activity != null) { 
				timedHandler.sendEmptyMessage(Integer.parseInt(which));
			}
		}
	}	
	
	private String readPref(String name) {
		synchronized(this) {	    	
	    	if (activity == null) return null;
	    	// Gives "" for an absent key. null only means no activity is attached.
	    	SharedPreferences prefs = activity.getSharedPreferences("adlibr", Context.MODE_PRIVATE);	  
	    	return prefs.getString(name, "");
		} 

	}

	// Stops the scheduler thread and clears the next display time.
	private void stopTimer() {
		// Clearing nextDisplayTime makes the first tick of a later thread post at once.
		clearNextTime();
		    	
    	if (schedulerThread != null) {
    		// The thread is interrupted, not joined. Clearing the field lets startTimer create a
    		// fresh one.
    		schedulerThread.interrupt();
    		schedulerThread = null;
    	}
	}

	// Picks an ad id from the impression table that is neither displayed nor already
	// requested and posts it for timed display; clears the requested list when none is left.
	final void requestNextAd() {
		String which = "";	
		
		// Hashtable key order is unspecified, so the free id picked does not follow weight or
		// schedule. For example, with keys "1", "2" and "3", "2" on screen and "1" active, "3" is
		// posted.
		Enumeration adIds = maxImpressions.keys();     		
		while (adIds.hasMoreElements()) {       		                	
    		String adId = (String) adIds.nextElement();        	
    		
        	if (!currentAdId.equals(adId)) {
        		boolean active = false; 
        		synchronized(activeAdIds) {
        			for (int an = 0; an < activeAdIds.size(); an++) {
	        			if (((String) activeAdIds.get(an)).equals(adId)) {
	        				active = true; break;
	        			}
	        		}		    			
        		}
    			
    			if (!active) {
    				which = adId;
    				break;
    			}
        	}
    	}		
		
		Log.v("MISADEX", "GO AID.." + which);
		
		// Every id is displayed or already requested, so clearing starts a new round on the next
		// call.
		if (which.equals("")) {
			// An empty weight table also lands here, so nothing is posted without weights.
			synchronized(activeAdIds) {
				activeAdIds.clear();
			}
			
		}  else {
			postTimed(which);	
		}
	}
	
	final void recordShow(String which) {
		
		// The id is parsed to int for the hourly count, while the daily count is keyed by the
		// page's short name.
		StatsReporter.getInstance(activity).recordHourlyRequest(Integer.parseInt(which));
		StatsReporter.getInstance(activity).recordDailyRequest(activityShortName);
		
	}

	/**
	 * Each time nextDisplayTime passes it posts one entry and advances, wrapping to 0 after the
	 * last entry.
	 */
	final void tickSchedule() {
		// request a new refresh when nextDisplayTime comes 
		long timeNow = new Date().getTime();    
		
		if (timeNow >= nextDisplayTime) {
						
			// For example, entries (aid 4, sec 10) and (aid 7, sec 30): the first due tick posts 4
			// and sets the next time 10 s later, the next posts 7 and waits 30 s, and the index
			// wraps back to 0.
			int i = scheduleIndex;
			
			// Covers an empty schedule, or one shorter than the index after a reload.
			if (schedule.size() <= i) {
				// no entry at this index, check again later
				nextDisplayTime = timeNow + 5 * 1000;
			} else if (schedule.size() > i) {
				ScheduleEntry currentEntry = (ScheduleEntry) schedule.get(i);
				
				// e.g. sec 30 gives 30000 ms until the next entry.
				displayDelayMs = currentEntry.showSeconds * 1000;
				
				i++;
				
				if (schedule.size() > i) {
					scheduleIndex = i;
				} else {
					scheduleIndex = 0;  
				}
				
				nextDisplayTime = timeNow + displayDelayMs;
				// Posted after the index and due time are updated, so the schedule moves on even
				// when postImmediate drops this id.
				postImmediate(currentEntry.adId);
			} else {
				scheduleIndex = 0;
			}			
		}
	}
	
	// Loads the cached schedule data from shared preferences, once
	final void loadCachedSettings() {
		synchronized(this) {
			// Once loaded, later calls do nothing.
			if (!settingsLoaded) {				
				String settingsObject = readPref("sch");    	
				// null means no activity is attached. Nothing is marked loaded then, so a later
				// call retries.
				if (settingsObject != null) {
					
					JSONObject settings = null;
					try {
						// A cache without "date" or "now" also fails here, since both are read
						// before anything else is applied.
						settings = new JSONObject(settingsObject);	
						
						// Offset in milliseconds between the cached date and now values.
						StatsReporter.getInstance(activity).timeOffset = new Date(Long.parseLong(settings.get("date").toString())).getTime() -
                		   new Date(Long.parseLong(settings.get("now").toString())).getTime();    
						
					} catch (JSONException e) {						
						// settingsLoaded stays false here, so the next call retries.
						return;
					}
                    
                    // The version is reported before the schedule is built. Any exception from the
                    // listener is swallowed, so the schedule still loads.
                    if (versionListener != null && activity != null) {                     
                        try {
                            String ver = settings.getString("version");
                            if (!versionNotified && ver != null && !ver.equals("")) {
                                versionNotified = true;
                                versionListener.onVersionReceived(ver);
                            }
                        } catch (JSONException e) {
                        } catch (Exception e2) {
                        }                     
                    }					
					
					try {
						
						// Top-level setting and maxi are defaults. A matching page entry below
						// overrides them.
						JSONArray settingsNew = settings.getJSONArray("setting");        		
						
						if (settingsNew != null) {        							
							// The top-level schedule replaces any earlier one. A missing "setting"
							// array throws and skips the maxi defaults too, since both share this
							// try.
							schedule.clear();
							
							for (int i = 0; i < settingsNew.length(); i++) {
								JSONObject scheduleItem = settingsNew.getJSONObject(i);
								        								
								ScheduleEntry newEntry = new ScheduleEntry(this);

								newEntry.adId = scheduleItem.get("aid").toString();        								        								
								newEntry.showSeconds = (int) Double.parseDouble(scheduleItem.get("sec").toString());    								        		
        						schedule.add(newEntry);            								
							}         							
						}   
						
						JSONArray maxImpressionsLoaded = settings.getJSONArray("maxi");
						    							
    							if (maxImpressionsLoaded != null) {
	    							maxImpressions.clear();
	    							
	   								for (int i = 0; i < maxImpressionsLoaded.length(); i++) {
	   									JSONObject scheduleItem = maxImpressionsLoaded.getJSONObject(i);
	   									
	   									int adId = (int)Double.parseDouble(scheduleItem.get("aid").toString());
	   									int weight = (int) Double.parseDouble(scheduleItem.get("w").toString()); 
	   									maxImpressions.put(Integer.toString(adId), weight);        								        								       	
	   								}    						
    							}						
					} catch (JSONException e) {					
					}
					
					try {
						// A missing "page" array throws and leaves the top-level defaults in
						// place.
						if (applyPageSettings(settings.getJSONArray("page"))) {
							settingsLoaded = true;
							return;
						}
		            } catch (JSONException e) {
		            }
					
					// Marked loaded even when no page matched, so the defaults stay in effect.
					settingsLoaded = true;
				}
			}
		}
	}
	
	// Starts the scheduler thread if a banner view is set.
	private void startTimer() {
 
		// Requires a banner. An existing thread is kept; a new one starts from the first entry
		// immediately.
		if (adBannerView != null) {
			if (schedulerThread == null) {
				scheduleIndex = 0;
				nextDisplayTime = 0;
				schedulerThread = new RefreshThread(this);
				schedulerThread.start();	
			}
		}
	}
	
	/**
	 * Keeps the banner and providers so resumeActivity can restart them. releaseActivity tears
	 * them down.
	 */
	public void detachActivity() {
		synchronized(this) {
			// Cleared first, so posts and preference reads that check activity stop before the
			// thread is interrupted.
			activity = null;	
			
			stopTimer();
			
			if (adBannerView != null) {
				adBannerView.pauseAd();
			}			
		}
	}
 	
	public void attachActivity(Activity parentActivity) {
		synchronized(this) {
			activity = parentActivity;
            	
            	// The activity being attached is the page the settings are matched against.
            	activityClassName = parentActivity.getClass().getName();	
			
	    	// For example, "com.app.MainActivity" gives "MainActivity".
	    	int index = activityClassName.lastIndexOf(".");    		
	    	if (index > 0) {
	    		activityShortName = activityClassName.substring(index + 1);   
	    	}
	    	
			// Called for its side effect of creating the stats reporter with this activity. The
			// returned instance is not kept.
			StatsReporter.getInstance(parentActivity);
			// Registers with AdRegistry, which starts its config timer when the first activity
			// attaches.
			AdRegistry.getInstance().attach(parentActivity);	
			
	        if (adBannerView != null) {
                // Only a banner kept from before, such as one left by detachActivity, is recreated
                // here. On a first attach, setAdView comes later.
                adBannerView.createAd();
            }
		}
	}

	// Sets the banner view that displays ads and starts the scheduler.
	public void setAdView(AdContainer adContainer) {
		// A null container is ignored and the current banner is kept.
		if (adContainer != null) {
			adBannerView = adContainer;			
			// Copies the short name as it stands, so attachActivity should already have run.
			adBannerView.pageName = activityShortName;	
			startTimer();
		}
	}
	
	/**
	 * Uses whatever displayDelayMs the last schedule tick or timed ad set.
	 */
	public void delayNextDisplay() {
		// For example, after an entry with sec 30, the next schedule post moves to 30 s after this
		// call.
		nextDisplayTime = new Date().getTime() + displayDelayMs;		
	}
	
	public void resumeActivity(Activity parentActivity) {
		synchronized(this) {

			activity = parentActivity;
	    	
			// AdRegistry.attach ignores an activity it already holds, so a resume after create
			// adds no duplicate.
			AdRegistry.getInstance().attach(parentActivity);
			// Restarts the scheduler that detachActivity stopped, from the first entry.
			startTimer();
			
			if (adBannerView != null) {
				adBannerView.resumeAd();
			}			
		}
	}
	
	public void clearNextTime() {
		nextDisplayTime = 0;	
	}
	
	public void releaseActivity(Activity parentActivity) {
		synchronized(this) {			
			// Stats are flushed before the views are torn down.
			StatsReporter.getInstance(parentActivity).flushFor(parentActivity);
			
			if (adBannerView != null) {
				adBannerView.destroyAd();
			}
			
			clearViews();
			
			// Detaching the last activity stops AdRegistry's timer.
			AdRegistry.getInstance().detach(parentActivity);
			
			activity = null;
			
		}
	}

	public void clearViews() {
		
		if (adBannerView != null) {
			// The scheduler stops first, so it cannot post to a banner that is being removed.
			stopTimer();					
			// Only detaches views. Provider instances stay in adViews for reuse by getProvider.
			ViewGroup parent = (ViewGroup) adBannerView.getParent();
			if (parent != null) parent.removeView(adBannerView);
			adBannerView.clearAds();
			adBannerView = null;
		}
		
        int size = adViews.size();       
        for (int i = 0; i < size; i++) { 
          
    		AdView adView = ((AdView) adViews.get(i));
  			// The flag guards the removal, so a provider not in a view is left alone, and it is
  			// set false once the view is removed.
  			if (adView.bAttached) {
	  			ViewGroup parent = (ViewGroup) adView.getParent();
	  			if (parent != null) parent.removeView(adView);
	  			adView.bAttached = false;
  			}
        }
		
		// Reset last, so a new banner starts the schedule from entry 0 with no pending delay.
		resetState();
	}
	
	protected void resetState() {
		// "-100" is used because it matches no real id, so any id counts as a change.
		currentAdId = "-100";
		scheduleIndex = 0;
		nextDisplayTime = 0;
		displayDelayMs = 0;
	}
}
