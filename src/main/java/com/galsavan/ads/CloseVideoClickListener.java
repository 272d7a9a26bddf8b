/*
 * Button handler that dismisses the video dialog, which runs whatever dismiss listener that dialog
 * carries.
 */
package com.galsavan.ads;

import android.view.View;
import android.view.View.OnClickListener;

class CloseVideoClickListener implements OnClickListener
{
	final VideoAdDialog dialog;
	
	CloseVideoClickListener(VideoAdDialog videoAdDialog)
	{
		dialog = videoAdDialog;
	}

	@Override
    public void onClick(View v)
    {
        dialog.dismiss();
    }
}
