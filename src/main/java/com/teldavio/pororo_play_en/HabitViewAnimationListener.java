package com.teldavio.pororo_play_en;

import android.view.View;
import android.view.animation.Animation;

class HabitViewAnimationListener implements Animation.AnimationListener
{
	final PororoActivityHabit activity;
	private final View view;
	private final int buttonId;

	HabitViewAnimationListener(PororoActivityHabit context, View targetView, int buttonId)
	{
		this.activity = context;
		this.view = targetView;
		this.buttonId = buttonId;
	}

	/**
	 * Hides the view and drops its animation first, so the view is already invisible when
	 * completeHabitAfterAnimation runs for this button.
	 */
	public void onAnimationEnd(Animation animation) 
	{
		this.view.setVisibility(View.INVISIBLE);
		this.view.setAnimation(null);

		this.activity.completeHabitAfterAnimation(this.buttonId);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) 
	{
	}
}
