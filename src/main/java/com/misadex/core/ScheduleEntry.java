package com.misadex.core;

/**
 * One schedule step: an ad id and the seconds before the next step.
 */
class ScheduleEntry {
	
	final AdContainer2 container;
	
    public String adId;
	public int showSeconds;
    
    ScheduleEntry(AdContainer2 parent) {
           container = parent;
           adId = "";
           showSeconds = 0;
    }
}
