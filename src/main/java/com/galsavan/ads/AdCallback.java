/*
 * Contract an ad host implements so it can be paused, resumed, flagged as paused and released.
 */
package com.galsavan.ads;

public interface AdCallback
{
	void setPaused(boolean paused);
	
	void resume();
	
	void pause();
    
    void release();
}
