/*
 * Runs the alert screen's timeline. Message 0 swaps the loading frame for the prepared content
 * view and queues message 1 two seconds later through alert.handler. Message 1 closes the alert.
 */
package com.teldavio.pororo_play_en;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

class AlertHandler extends Handler {
    final PororoActivityAlert alert;

    AlertHandler(PororoActivityAlert alert) {
        this.alert = alert;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The view fills the whole window. It is added on top of the layout already set,
                // not in place of it.
                alert.addContentView(alert.view,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.FILL_PARENT));

                alert.loadingFrame.setVisibility(View.INVISIBLE);

                alert.handler.sendEmptyMessageDelayed(1, 2000);

                break;

            case 1:
                // Mode 3 is the value PororoActivitySong passes when fewer than 5 fish are stored,
                // so that alert opens the shop just before closing.
                if (alert.mode == 3) {
                    alert.startActivity(new Intent(alert, PororoActivityShop.class));
                }

                alert.finish();

                break;
        }
        super.handleMessage(msg);
    }
}
