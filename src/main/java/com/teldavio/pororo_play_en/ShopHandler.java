/*
 * Applies shop screen updates through this Handler. Message 0 attaches the built root view full
 * screen and hides the loading layout. Message 1 redraws the fish count and shows a long toast
 * that includes statusMessage. Message 2 only redraws the count.
 */
package com.teldavio.pororo_play_en;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

class ShopHandler extends Handler {
    final PororoActivityShop shop;

    ShopHandler(PororoActivityShop shop) {
        this.shop = shop;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value matches no case and is ignored.
        switch (msg.what) {
            case 0:
                shop.addContentView(shop.rootView,
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.FILL_PARENT));

                shop.loadingLayout.setVisibility(View.INVISIBLE);

                break;

            case 1:
                shop.updateFishCountDisplay();
                Toast.makeText(shop, "Reward Pororo Fish " + shop.statusMessage + " 를 얻으셨습니다.", Toast.LENGTH_LONG).show();
                break;

            case 2:

                shop.updateFishCountDisplay();

                break;

        }
    }
}
