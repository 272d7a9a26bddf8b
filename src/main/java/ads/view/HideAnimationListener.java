package ads.view;

import android.view.animation.Animation;

/**
	 * AnimationListener for each ad hide event.
	 * This calls the show ad animation when the hide animation finishes
	 */
	class HideAnimationListener implements Animation.AnimationListener {
		final FlippableView owner;
		
		HideAnimationListener(FlippableView owner) {
			this.owner = owner;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Only the owner's hide animation chains into the show animation, and only when
			// shouldRestartShow allows it. Other animations end with no effect.
			if (animation.equals(owner.getAnimationHide()) && owner.shouldRestartShow()) {
				owner.startAnimation(owner.getAnimationShow());
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
	}
