/*
 * Dialog button handler that cancels its dialog, which runs that dialog's cancel listener and then
 * its dismiss listener.
 */
package com.galsavan.ads;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class CancelClickListener implements OnClickListener
{
	final AdLayoutView view;
	
	CancelClickListener(AdLayoutView adLayoutView)
	{
		view = adLayoutView;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Cancel에 설정할 행동
      dialog.cancel();
	}
}
