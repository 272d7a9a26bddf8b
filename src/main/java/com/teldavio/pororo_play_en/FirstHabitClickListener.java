/*
 * Handles the first tap on the habit screen. It plays the button sound, saves first_habit as
 * false, points the habit, back and shop buttons at the activity's own listener, and opens the
 * mode 1 alert with a fade. It reads soundManager, userDataEditor and contentRoot from the
 * activity, so those must be set before any button can be tapped.
 */
package com.teldavio.pororo_play_en;

import android.content.Intent;
import android.view.View;

/**
 * First-use tap handler. It clears "first_habit" and rebinds every button to the activity, so
 * later taps go straight to the activity.
 */
class FirstHabitClickListener implements View.OnClickListener
{
	final PororoActivityHabit activity;

	FirstHabitClickListener(PororoActivityHabit context)
	{
		this.activity = context;
	}

	public void onClick(View view) {
		activity.soundManager.playBtn2();
		// commit() writes before returning, so the next inflate of this screen already reads
		// false.
		activity.userDataEditor.putBoolean("first_habit",false);	
		activity.userDataEditor.commit();

		// Each id must exist in contentRoot's current layout, or findViewById returns null and
		// this call throws.
		activity.contentRoot.findViewById(R.id.btn_getup).setOnClickListener(activity);	

		activity.contentRoot.findViewById(R.id.btn_brushyourteeth).setOnClickListener(activity);	

		activity.contentRoot.findViewById(R.id.btn_cleanup).setOnClickListener(activity);	

		activity.contentRoot.findViewById(R.id.btn_gopotty).setOnClickListener(activity);	

		activity.contentRoot.findViewById(R.id.btn_takeashower).setOnClickListener(activity);	

		activity.contentRoot.findViewById(R.id.btn_eatit).setOnClickListener(activity);	

		activity.contentRoot.findViewById(R.id.btn_washup).setOnClickListener(activity);	

		activity.contentRoot.findViewById(R.id.btn_gotosleep).setOnClickListener(activity);

		activity.contentRoot.findViewById(R.id.btn_back).setOnClickListener(activity);

		activity.contentRoot.findViewById(R.id.btn_shop).setOnClickListener(activity);

		// The tapped habit does not start on this click; the mode 1 alert opens instead.
		Intent alert = new Intent(activity, PororoActivityAlert.class);
		alert.putExtra("mode", 1);
		activity.startActivity(alert);				
		// Called right after startActivity, so the fade replaces the default transition for this
		// launch.
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
