/*
 * Finishes the song screen on the UI thread when message 0 arrives. It attaches the root view
 * built by SongSetupThread, hides the loading view, fades the screen in and refreshes the fish
 * count. Banner and ultimate_fish, which ShopBillingListener writes after purchases, decide
 * whether an ad view is added and whether the shop button stays visible. Other message codes go
 * straight to the base Handler.
 */
package com.teldavio.pororo_play_en;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.misadex.core.AdContainer;

class SongSetupHandler extends Handler {
	final PororoActivitySong song;

	SongSetupHandler(PororoActivitySong song_) {
		song = song_;
	}
	
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			song.addContentView(song.rootView, 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			song.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
			song.fadeIn(song.rootView);
			
			song.refreshFishDisplay();
			
			song.needsRefresh = true;
			
			if(song.preferences.getBoolean("Banner", true)) {
               song.adview = new AdContainer(song);
               song.bindAd(song.adview);
               // Uses integer math: a 720-wide screen gives 720 × 50 / 320 = 112 pixels of ad
               // height.
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    song.screenSize * 50 / 320);
               song.adview.setLayoutParams(params);
               song.rootView.addView(song.adview);
               song.shakeView(song.adview);
			}
			
			/** 구매 유저면 상점 안보여줌 **/
			View shop = song.rootView.findViewById(R.id.btn_shop);
			if(song.preferences.getBoolean("ultimate_fish", false))
			{
				shop.setVisibility(View.INVISIBLE);
			}
			
			break;
		}
		
		super.handleMessage(message);
	}
}
