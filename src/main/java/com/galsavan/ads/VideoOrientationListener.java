/*
 * Orientation listener driven by the sensor. For each known angle reading it sends message 0 to
 * the dialog's size handler, which resizes only when the rotation has actually changed.
 */
package com.galsavan.ads;

import android.content.Context;
import android.view.OrientationEventListener;

class VideoOrientationListener extends OrientationEventListener
{
	final VideoAdDialog player;
	
	VideoOrientationListener(VideoAdDialog adDialog, Context context	, int rate)
	{
		super(context, rate);
		player = adDialog;		
	}
	
	@Override
    public void onOrientationChanged(int orientation)
    {
        if (orientation != ORIENTATION_UNKNOWN)
        {
        	player.sizeHandler.sendEmptyMessage(0);
        }
    }
}
