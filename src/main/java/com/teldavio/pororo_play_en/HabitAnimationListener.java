/*
 * Animation callback for PororoActivityHabit that, once an animation ends, logs it and detaches it
 * from contentRoot; start and repeat do nothing.
 */
package com.teldavio.pororo_play_en;

import android.view.animation.Animation;
import com.teldavio.utils.Logger;

class HabitAnimationListener implements Animation.AnimationListener
{
	final PororoActivityHabit activity;

	HabitAnimationListener(PororoActivityHabit context)
	{
		this.activity = context;
	}

	public void onAnimationEnd(Animation animation) 
	{
		Logger.d("PororoHabit","onAnimationEnd");
		activity.contentRoot.setAnimation(null);		
	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) 
	{
	}
}
