/*
 * Routes taps on the main screen's head, body and foot views to the matching touch reaction of the
 * activity's gamePlayer. A view with any other id falls through the switch and nothing happens.
 */
package com.teldavio.pororo_play_en;

import android.view.View;

class BodyPartClickListener implements View.OnClickListener {
    final PororoActivityMain activity;

    BodyPartClickListener(PororoActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head:
                activity.gamePlayer.playOnTouchHead();
                break;
            case R.id.body:
                activity.gamePlayer.playOnTouchBody();
                break;
            case R.id.foot:
                activity.gamePlayer.playOnTouchFoot();
                break;
        }
    }
}
