/*
 * Builds a pair of 3D rotations for a FlippableView, stores them on the view and starts the first.
 * The hide animation turns the view from 0 to 90 degrees and the show animation from 270 to 360,
 * each lasting 300 ms around the view's centre. The listener given to the constructor receives
 * events from both animations. This class only starts the hide animation and never starts the show
 * one.
 */
package app.ads.animation;

import ads.view.FlipDirection;
import ads.view.FlippableView;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class FlipAnimator {

	private FlippableView view;
	private Animation.AnimationListener listener;

	public FlipAnimator(FlippableView view, Animation.AnimationListener listener) {
		this.view = view;
		this.listener = listener;
	}

	public void playFlip(FlipDirection flip) {

		if (flip == FlipDirection.FLIP_HORIZONTAL) {

			// The pivot comes from the view's current size, so a view not yet laid out, with width
			// and height 0, rotates around its top-left corner.
			Rotate3dAnimation rotation = new Rotate3dAnimation(0.0f, 90.0f, view.getWidth() / 2.0f, view.getHeight() / 2.0f, 0.0f, false);
			rotation.setDuration(300L);
			rotation.setFillAfter(false);
			rotation.setAnimationListener(listener);
			// At 90 and 270 degrees the view is edge-on, so the join between the accelerating
			// first half and the decelerating second half is not visible.
			rotation.setInterpolator(new AccelerateInterpolator());
			view.setAnimationHide(rotation);

			rotation = new Rotate3dAnimation(270.0f, 360.0f, view.getWidth() / 2.0f, view.getHeight() / 2.0f, 0.0f, false);
			rotation.setDuration(300L);
			rotation.setFillAfter(false);
			rotation.setAnimationListener(listener);
			rotation.setInterpolator(new DecelerateInterpolator());
			view.setAnimationShow(rotation);

		} else if (flip == FlipDirection.FLIP_VERTICAL) {
			// The trailing true sets vertical in Rotate3dAnimation, which turns the camera about
			// the Y axis instead of the X axis.
			Rotate3dAnimation rotation = new Rotate3dAnimation(0.0f, 90.0f, view.getWidth() / 2.0f, view.getHeight() / 2.0f, 0.0f, false, true);
			rotation.setDuration(300L);
			rotation.setFillAfter(false);
			rotation.setAnimationListener(listener);
			rotation.setInterpolator(new AccelerateInterpolator());
			view.setAnimationHide(rotation);
			
			rotation = new Rotate3dAnimation(270.0f, 360.0f, view.getWidth() / 2.0f, view.getHeight() / 2.0f, 0.0f, false, true);
			rotation.setDuration(300L);
			rotation.setFillAfter(false);
			rotation.setAnimationListener(listener);
			rotation.setInterpolator(new DecelerateInterpolator());
			view.setAnimationShow(rotation);
		}

		// NONE starts nothing; the null check covers a view whose hide animation was never set.
		if (flip != FlipDirection.NONE && view.getAnimationHide() != null) {
			view.startAnimation(view.getAnimationHide());
		}
	}
}
