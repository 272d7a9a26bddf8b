/*
 * Builds the shop's six rows up front and hands them to the list, then maps each row's buy button
 * to an action. A row's background image and its button id share the same index, and onClick
 * copies that id into shop.rewardState to pick the action. Row 0 calls an external SDK; rows 1 to
 * 5 request the product ids that ShopBillingListener later credits. Sizes come from
 * shop.screenWidth, so the adapter must be built after that field is set, which ShopSetupThread
 * does.
 */
package com.teldavio.pororo_play_en;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teldavio.utils.Logger;

class ShopItemAdapter extends BaseAdapter implements View.OnClickListener {
	final PororoActivityShop shop;
	
	private final int itemCount;
	private LinearLayout itemViews[];

	public ShopItemAdapter(PororoActivityShop shop_, Context context) {
		shop = shop_;
		itemCount = 6;
		itemViews = new LinearLayout[itemCount];
		
		int itemImages[] = { 
			R.drawable.fish_free,
			R.drawable.fish_9999,
			R.drawable.fish_2000,
			R.drawable.fish_1200,
			R.drawable.fish_700,
			R.drawable.fish_330
		};
		
		// Example: a 720-pixel-wide screen gives rows (int)(720 × 0.8046875) = 579 wide and
		// (int)(579 × 0.37864077) = 219 high.
		int shopItemWidth  = (int)(shop.screenWidth * 0.8046875F);
		int shopItemHeight = (int)(shopItemWidth * 0.37864077F);
		for(int i = 0; i < itemCount; i++) {
			itemViews[i] = new LinearLayout(context);
			itemViews[i].setOrientation(LinearLayout.VERTICAL);
			itemViews[i].setBackgroundResource(itemImages[i]);
			
			LinearLayout itemLayout = new LinearLayout(context);
			itemLayout.setOrientation(LinearLayout.HORIZONTAL);
			Button buyButton = new Button(context);
			buyButton.setSoundEffectsEnabled(false);
			buyButton.setBackgroundResource(R.drawable.btn_buy);
			buyButton.setText(R.string.button_buy);
			buyButton.setId(i);
			buyButton.setOnClickListener(this);
			
			// The spacer and button widths add up to almost the whole row: at 579 they are 402 and
			// 176. A height of -1 means match the parent.
			itemLayout.addView(new View(context), new LinearLayout.LayoutParams((int)(shopItemWidth * 0.6946688F),   -1));
			itemLayout.addView(buyButton        , new LinearLayout.LayoutParams((int)(shopItemWidth * 0.30533117F),  -1));
			// Three vertical bands split the row height, with the button band in the middle: at
			// 219 they are 66, 109 and 38.
			itemViews[i].addView(new View(context), new LinearLayout.LayoutParams(-1, (int)(shopItemHeight * 0.30379745F)));
			itemViews[i].addView(itemLayout,        new LinearLayout.LayoutParams(-1, (int)(shopItemHeight * 0.5021097F)));
			itemViews[i].addView(new View(context), new LinearLayout.LayoutParams(-1, (int)(shopItemHeight * 0.17721519F)));
		}
	}
	
	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// Always returns the prebuilt row for that position. The recycled view argument is
		// ignored, so rows are never rebuilt.
		return itemViews[position];
	}
	
	@Override
	public void onClick(View v) {
		shop.navigator.playBtn2();
		
		shop.rewardState = v.getId();
		switch(shop.rewardState) {
		case 0:
			Logger.info("PororoActivityShop", "buy btn on click : " + shop.rewardState);
			
			com.tapjoy.f.a().b();
			
			com.analytics.agent.Analytics.logEvent("Pororo_Shop_Page_Button_Tapjoy_ShowOffers");
			break;
		case 1:
			Logger.info("PororoActivityShop", "buy btn on click : " + shop.rewardState);
			// Without billing support, the click only plays the sound and sets rewardState.
			if (shop.billingSupported) {
				shop.billingService.a("fish_infinite1", "inapp", "REQUEST_PURCHASE");
			}
			break;
		case 2:
			Logger.info("PororoActivityShop", "buy btn on click : " + shop.rewardState);
			if (shop.billingSupported) {
				shop.billingService.a("fish_20001", "inapp", "REQUEST_PURCHASE");
			}
			break;
		case 3:
			Logger.info("PororoActivityShop", "buy btn on click : " + shop.rewardState);
			if (shop.billingSupported) {
				shop.billingService.a("fish_12001", "inapp", "REQUEST_PURCHASE");
			}
			break;
		case 4:
			Logger.info("PororoActivityShop", "buy btn on click : " + shop.rewardState);
			if (shop.billingSupported) {
				shop.billingService.a("fish_7001", "inapp", "REQUEST_PURCHASE");
			}
			break;
		case 5:
			Logger.info("PororoActivityShop", "buy btn on click : " + shop.rewardState);
			if (shop.billingSupported) {
				shop.billingService.a("fish_3301", "inapp", "REQUEST_PURCHASE");
			}
			break;
		default:
			break;
		}
	}
}
