/*
 * Base banner view for the mediation. A caller first binds a Handler, then calls query, and the
 * subclass reports back by sending message 0 through gotAd or -1 through failed to that handler.
 * Both reports are dropped while no handler is bound. The lifecycle hooks and clearAdView do
 * nothing here, so subclasses override only the ones they need.
 */
package com.misadex.core;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base view of every network's banner. AdRotator builds a subclass by class name through its
 * (Context) constructor, binds a callback handler and calls query; the subclass answers with gotAd
 * or failed.
 */
public class AdView extends LinearLayout {

	/**
	 * Set by AdContainer once the view has been added to it, cleared by AdRotator when it is
	 * taken out again.
	 */
	public boolean bAttached = false;

	// The callback of the current request: what 0 on an ad, what -1 on a failure
	protected Handler containerHandler = null;

	public AdView(Context context) {
		// Passes null attributes, which makes this the constructor for views built in code rather
		// than inflated from XML.
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier handler, so later reports go to this one only.
	 */
	public void bindToMisadexContainer(Handler handler) {
		containerHandler = handler;
	}

	/**
	 * Requests one ad. A view that has no network behind it has no ad to give.
	 */
	public void query() {
		failed();
	}

	protected void gotAd() {
		// Null until a handler is bound; a report made before that is lost.
		if (containerHandler != null) {
			containerHandler.sendEmptyMessage(0);
		}
	}

	protected void failed() {
		if (containerHandler != null) {
			containerHandler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Called once the view is hidden behind another ad or the banner is taken down. The view
	 * itself is kept for the next show.
	 */
	public void clearAdView() {
	}

	/**
	 * Empty hooks; the Galsavan subclass, for one, overrides onDestroy to release its SDK view.
	 */
	public void onCreate() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
