/*
 * Runnable that hides the title container and opens PororoActivityHabitPlay for the pressed habit
 * button. It passes that habit's raw media resource as the "media" extra, then stops the
 * activity's sound.
 */
package com.teldavio.pororo_play_en;

import android.content.Intent;
import android.view.View;

class HabitPlayStarter implements Runnable
{
	final PororoActivityHabit activity;
	private final int buttonId;

	HabitPlayStarter(PororoActivityHabit context, int buttonId)
	{
		this.activity = context;
		this.buttonId = buttonId;
	}

	public void run() 
	{
		activity.container.setVisibility(View.INVISIBLE);

		Intent habitPlay = new Intent(activity, PororoActivityHabitPlay.class);
		// Each of the eight habit button ids maps to its own raw resource; any other id starts the
		// activity with no "media" extra.
		switch( this.buttonId )
		{
		case R.id.btn_getup:
			habitPlay.putExtra("media", R.raw.getup);
			break;
		case R.id.btn_brushyourteeth:
			habitPlay.putExtra("media", R.raw.brushyourteeth);
			break;
		case R.id.btn_cleanup:
			habitPlay.putExtra("media", R.raw.cleanup);
			break;
		case R.id.btn_gopotty:
			habitPlay.putExtra("media", R.raw.gopotty);
			break;
		case R.id.btn_takeashower:
			habitPlay.putExtra("media", R.raw.takeashower);
			break;
		case R.id.btn_eatit:
			habitPlay.putExtra("media", R.raw.eatit);
			break;
		case R.id.btn_washup:
			habitPlay.putExtra("media", R.raw.washup);
			break;
		case R.id.btn_gotosleep:
			habitPlay.putExtra("media", R.raw.gotosleep);
			break;
		}
		activity.startActivity(habitPlay);
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// The sound is stopped only after the new activity and its fade transition have been
		// requested.
		activity.soundManager.stopSound();
	}
}
