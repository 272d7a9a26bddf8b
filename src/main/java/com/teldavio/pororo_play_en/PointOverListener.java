/*
 * Callback that PlaybackTimer invokes when the current clip reaches its end.
 */
package com.teldavio.pororo_play_en;

interface PointOverListener
{

	public abstract void onPointOver();
	
}
