/*
 * Holds one rotation slot, an ad id and its display time in seconds, which start empty and zero.
 */
package com.misadex.core;

class ScheduleEntry {
	
	final AdRotator container;
	
    public String adId;
	public int showSeconds;
    
    ScheduleEntry(AdRotator parent) {
           container = parent;
           adId = "";
           showSeconds = 0;
    }
}
