/*
 * Animation callbacks for PororoActivityCall that work on its shared fields: when an animation
 * starts, a random bell plays and shouldResume becomes true, and when it ends, the animation is
 * detached from animatedView; repeats do nothing.
 */
package com.teldavio.pororo_play_en;

import android.view.animation.Animation;
import com.teldavio.utils.Logger;

class CallAnimationListener implements Animation.AnimationListener
{
	final PororoActivityCall activity;

	CallAnimationListener(PororoActivityCall context)
	{
		this.activity = context;
	}

	@Override
	public void onAnimationEnd(Animation animation) 
	{
		Logger.d("PororoActivityCall","onAnimationEnd");
		activity.animatedView.setAnimation(null);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) 
	{
		activity.soundManager.playRandomBell();
		activity.shouldResume = true;
	}
}
