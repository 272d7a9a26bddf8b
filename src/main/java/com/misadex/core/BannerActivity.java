/*
 * An activity base class that creates an AdRotator in onCreate and passes it the destroy, pause
 * and resume steps. Subclasses attach their AdContainer with bindAd. bindAd and refreshAd may only
 * be called after onCreate, because controller is null until then.
 */
package com.misadex.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity class for Ad.
 */
public class BannerActivity extends Activity {
	
	protected AdRotator controller;
	
	public void refreshAd(){
		controller.clearViews();
	}
	
	public void bindAd(AdContainer ac){
		controller.setAdView(ac);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init
		controller = new AdRotator();
		controller.attachActivity(this);
	}

	@Override
	protected void onDestroy() {
		controller.releaseActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		controller.detachActivity();
		super.onPause();
	}

	@Override
	protected void onResume() {
		controller.resumeActivity(this);
		super.onResume();
	}

}
