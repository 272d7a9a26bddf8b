/*
 * Runs after a main-screen button's animation ends: it always resets the static lastResultCode to
 * -1, and only for the calling button does it open PororoActivityAlert in mode 0 with a fade
 * transition.
 */
package com.teldavio.pororo_play_en;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;

class CallButtonAnimationListener implements Animation.AnimationListener
{
	final PororoActivityMain activity;
	private final View button;

	CallButtonAnimationListener(PororoActivityMain context, View pressedButton)
	{
		this.activity = context;
		this.button = pressedButton;
	}


	public void onAnimationEnd(Animation animation) 
	{
		PororoActivityMain.lastResultCode = -1;
		// Any other button id falls through with no action beyond the reset above.
		switch( button.getId()  )
		{
		case R.id.btn_calling:
			// The activity is made the click listener of callingButton before the alert activity
			// is started.
			activity.callingButton.setOnClickListener(activity);
			Intent alert = new Intent(activity, PororoActivityAlert.class);
			alert.putExtra("mode", 0);
			activity.startActivity(alert);
			
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		}

	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {

	}
}
