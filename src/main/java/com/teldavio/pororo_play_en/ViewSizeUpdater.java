/*
 * Copies the back button's current width, height and on-screen position into the main activity's
 * fields. The values are only nonzero after layout has measured the button.
 */
package com.teldavio.pororo_play_en;

class ViewSizeUpdater implements Runnable {
    final PororoActivityMain activity;

    ViewSizeUpdater(PororoActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.backButtonWidth = activity.backButton.getWidth();
        activity.backButtonHeight = activity.backButton.getHeight();
        activity.backButton.getLocationOnScreen(activity.backButtonLocation);
    }
}
