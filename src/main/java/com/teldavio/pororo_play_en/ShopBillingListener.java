/*
 * Turns the billing callbacks into rewards stored in the shop's preferences, committing every
 * change at once. The support callback calls billingService.b() until the callback taking an f
 * request reports RESULT_OK and sets FirstVisitShopPage. The purchase-result callback credits fish
 * by product id and then sends message 2 to the shop's handler. The state callback handles only
 * fish_infinite1, granting or taking back 100000 fish and closing the shop in both cases.
 */
package com.teldavio.pororo_play_en;

import android.os.Handler;
import android.util.Log;

import com.android.billing.e;
import com.android.billing.f;
import com.android.billing.h;
import com.android.billing.i;
import com.android.billing.l;

class ShopBillingListener extends l {
	final PororoActivityShop shop;
	
	public ShopBillingListener(
		PororoActivityShop shop_,
		Handler handler
	) {
		super(shop_, handler);
		shop = shop_;
	}

	@Override
	public void a(boolean supported, String type) {
		Log.i("PororoActivityShop", "supported: " + supported + " type : " + type);
		// A null type counts as in-app, so support is accepted whenever supported is true and the
		// type is null or "inapp".
		if ((type == null || type.equals("inapp")) && supported) {
			// Restore transactions only on the first visit to the shop page.
			if(!shop.prefs.getBoolean("FirstVisitShopPage", false)) {
				Log.i("PororoActivityShop", "only once ~!!");
				shop.billingService.b();
			}
		}
	}	     	
	
	@Override
	public void a(e purchase, i result) {
		// The stored count is read before the result check. Example: with 150 fish stored, a
		// RESULT_OK for fish_7001 commits 850.
		int fish = shop.prefs.getInt("fish_count", 0);
		
		// Any result other than RESULT_OK changes nothing and sends no message.
		if (result == i.RESULT_OK) { 
			if (purchase.c.equals("fish_infinite1")) {
				shop.prefsEditor.putBoolean("Banner", false);
				shop.prefsEditor.putBoolean("ultimate_fish", true);
				shop.prefsEditor.commit();

				com.analytics.agent.Analytics.logEvent("Pororo_Shop_Buy_Button_무제한");
			}
			else if (purchase.c.equals("fish_20001")) { 
				shop.prefsEditor.putInt("fish_count", fish + 2000);
				shop.prefsEditor.putBoolean("Banner", false);
				shop.prefsEditor.commit();
				com.analytics.agent.Analytics.logEvent("Pororo_Shop_Buy_Button_2000");
			}
			else if (purchase.c.equals("fish_12001")) { 
				shop.prefsEditor.putInt("fish_count", fish + 1200);
				shop.prefsEditor.putBoolean("Banner", false);
				shop.prefsEditor.commit();
				com.analytics.agent.Analytics.logEvent("Pororo_Shop_Buy_Button_1200");
			}
			else if (purchase.c.equals("fish_7001")) { 
				shop.prefsEditor.putInt("fish_count", fish + 700);
				shop.prefsEditor.putBoolean("Banner", false);
				shop.prefsEditor.commit();
				com.analytics.agent.Analytics.logEvent("Pororo_Shop_Buy_Button_700");
			}
			else if (purchase.c.equals("fish_3301")) { 
				// This product adds 330 and leaves Banner as it is, unlike the other products.
				shop.prefsEditor.putInt("fish_count", fish + 330);
				shop.prefsEditor.commit();
				com.analytics.agent.Analytics.logEvent("Pororo_Shop_Buy_Button_300");
			}
			
			// Sent for every RESULT_OK, even an unrecognised product id; it is the same message
			// ShopSetupThread sends after wiring the digit views.
			shop.messageHandler.sendEmptyMessage(2);
		}
	}
	
	@Override
	public void a(h state, String itemId, int quantity, long purchaseTime, String developerPayload) {
		
		Log.d("#@#", "itemId : " + itemId + " / quantity : " + quantity + " / purchaseTime : " + purchaseTime + " / developerPayload : " + developerPayload);
		if (itemId.equals("fish_infinite1")) {
			switch (state) {
				case PURCHASED: {
					Log.i("#@#", "Billing Purchased fish_infinite1");
					
					if (itemId.equals("fish_infinite1")) { 
						int fish_count = shop.prefs.getInt("fish_count", 0);
						shop.prefsEditor.putInt("fish_count", fish_count + 100000);
						shop.prefsEditor.putBoolean("Banner", false);
						shop.prefsEditor.putBoolean("ultimate_fish", true);
						shop.prefsEditor.commit();
						shop.finish();
					}
					break;
				}
				case REFUNDED: {
					if (itemId.equals("fish_infinite1")) { 
						int fish_count = shop.prefs.getInt("fish_count", 0);
						// The guard keeps the count from going negative: 100500 becomes 500, while
						// 40000 stays 40000.
						if (fish_count >= 100000) {
							shop.prefsEditor.putInt("fish_count", fish_count - 100000);
						}
						
						shop.prefsEditor.putBoolean("Banner", true);
						shop.prefsEditor.putBoolean("ultimate_fish", false);
						shop.prefsEditor.commit();
						shop.finish();
					}
					break;
				}
				default: {
					Log.i("Billing", "Something else");
					break;
				}
			}
		}
	}
	
    @Override
    public void a(f request, i result) {
    	if (result == i.RESULT_OK) {
            Log.d("PororoActivityShop", "completed RestoreTransactions request");
            
            // Once this is stored as true, the support callback above no longer calls
            // billingService.b().
            shop.prefsEditor.putBoolean("FirstVisitShopPage", true);
            shop.prefsEditor.commit();
        } else {
        	Log.d("PororoActivityShop", "RestoreTransactions error: " + result);
        }
    }
}
