/*
 * Builds the shop screen's view tree off the UI thread, stores its parts on the shop activity, and
 * then signals the activity's message handler. The screen size is read first because the
 * ShopItemAdapter created later sizes its rows from shop.screenWidth. The five digit views are
 * looked up before message 2 is sent, and message 0 is sent last, once everything is in place.
 */
package com.teldavio.pororo_play_en;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

class ShopSetupThread extends Thread {
	final PororoActivityShop shop;

	ShopSetupThread(PororoActivityShop shop_) {
		shop = shop_;
	}
	
	public void run() {
		LayoutInflater inflater = 
			(LayoutInflater)shop.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		shop.rootView = inflater.inflate(R.layout.shop, null);
		
		shop.screenWidth = shop.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		shop.screenHeight = shop.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		float rate = (float)shop.screenHeight / shop.screenWidth;

		// Screens taller than 5:3 get empty space above and below the shop
		if(rate > 1.6666666F) {
			// Example: 720×1280 gives a rate of about 1.78, and the spare 80 pixels are split into
			// 40 above and 40 below.
			int space = (int)((shop.screenHeight - (1.6666666F * shop.screenWidth)) / 2);
			View top = new View(shop);
			top.setLayoutParams(new LinearLayout.LayoutParams(shop.screenWidth, space));
			((LinearLayout)shop.rootView.findViewById(R.id.shop_top_rate)).addView(top);
			
			View bottom = new View(shop);
			bottom.setLayoutParams(new LinearLayout.LayoutParams(shop.screenWidth, space));
			((LinearLayout)shop.rootView.findViewById(R.id.shop_bottom_rate)).addView(bottom);
		}
		
		// The shop activity itself handles clicks on the close button.
		shop.closeButton = (Button)shop.rootView.findViewById(R.id.btn_close);
		shop.closeButton.setOnClickListener(shop);

		shop.itemList = (ListView)shop.rootView.findViewById(R.id.shop_list);
		shop.itemList.setAdapter(new ShopItemAdapter(shop, shop));


		shop.digitViews[0] = (ImageView)shop.rootView.findViewById(R.id.number10000);
		shop.digitViews[1] = (ImageView)shop.rootView.findViewById(R.id.number01000);
		shop.digitViews[2] = (ImageView)shop.rootView.findViewById(R.id.number00100);
		shop.digitViews[3] = (ImageView)shop.rootView.findViewById(R.id.number00010);
		shop.digitViews[4] = (ImageView)shop.rootView.findViewById(R.id.number00001);
		shop.messageHandler.sendEmptyMessage(2);
		
		shop.messageHandler.sendEmptyMessage(0);
	}
}
