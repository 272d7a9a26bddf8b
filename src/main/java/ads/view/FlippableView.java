/*
 * Hosts one AdView that fills the frame and swaps ads with a 3D flip. loadAd asks the AdView for
 * an ad. processAdMessage hands it a received message, with per-ad callbacks bound to that
 * message, and showAd starts a horizontal flip through FlipAnimator. Between the flip's halves,
 * shouldRestartShow puts the ready ad on the AdView. handleAdClick reports clicks for
 * currentMessage, and the optional AdListener hears about loads and errors. Attaching to a window
 * registers the battery and screen receivers and pushes the current focus state; detaching undoes
 * both and stops the refresh, so every attach must be matched by a detach.
 */
package ads.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import app.ads.AdLog;
import app.ads.AdMessage;
import app.ads.AdRequest;
import app.ads.AdResponse;
import app.ads.adview.AdView;
import app.ads.animation.FlipAnimator;
import app.ads.state.StateReceiver;

/**
 * 광고 배너: 새 광고를 3D로 뒤집어 보여 준다.<br>
 * - 광고를 받으면 {@link AdView}에 준비시키고, 감추는 반쪽이 끝날 때 새 광고로 바꾼다.<br>
 * - 클릭 URL을 열고, 클릭과 오류를 알린다.<br>
 * - 배터리, 화면, 전면 여부에 따라 자동 새로 고침을 켜고 끈다.
 */
public class FlippableView extends FrameLayout {

	/**
	 * Told when an ad has loaded, or when none could be had
	 */
	public interface AdListener {

		void onAdLoaded();

		void onAdFailed(AdResponse error, String message);
	}

	AdView adView;
	Handler handler;
	// Set by a long press, so the following ACTION_UP is not a click
	boolean locationRequested;
	// Whether the banner's window has the focus
	boolean adInForeground;

	private Animation animationHide;
	private Animation animationShow;
	private final FlipAnimator flipAnimator;
	private final StateReceiver batteryReceiver;
	private final StateReceiver screenReceiver;
	private final ForegroundFlagListener foregroundListener;
	// The ad last handed to the AdView, whose clicks are reported
	private AdMessage currentMessage;
	/**
	 * Optional listener; while it is null, load and error events are only logged or dropped.
	 */
	private AdListener adListener;

	public FlippableView(Context context) {
		super(context);
		// The handler, the animator listener and every state listener are built with this view, so
		// they are tied to this instance for its whole life.
		handler = new AdMessageHandler(this);
		flipAnimator = new FlipAnimator(this, new HideAnimationListener(this));
		// By StateReceiver's on/off pairing, battery okay gives true and battery low gives false;
		// below, screen on gives true and screen off gives false.
		batteryReceiver = new StateReceiver(new BatteryPauseListener(this), Intent.ACTION_BATTERY_OKAY, Intent.ACTION_BATTERY_LOW);
		screenReceiver = new StateReceiver(new ScreenStateListener(this), Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF);
		foregroundListener = new ForegroundFlagListener(this);

		// Listeners set here stay for the view's life, while the per-ad callbacks are replaced in
		// processAdMessage for each new message.
		adView = new AdView(context);
		adView.setAdMessageListener(new MraidBannerListener(this));
		adView.setAdLoadedCallback(new AdLoadedListener(this));
		adView.setFailToDrawCallback(new FailToDrawListener(this));
		adView.setOnLongClickListener(new LongClickListener(this));
		addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * Requests an ad; it is shown with a flip once ready.
	 */
	public void loadAd() {
		adView.requestAd();
	}

	/**
	 * Stops the automatic refresh, for a banner taken off the screen. The next load starts it again.
	 */
	public void stopRefresh() {
		adView.setRefreshEnabled(false);
	}

	/**
	 * Rebinds the ready, enabled, retry and touch handlers to this message before loading it, so
	 * their events always refer to the latest message. A message that arrives while an earlier one
	 * is still loading replaces the earlier one's bindings. The message must not be null, because
	 * AdView.load reads its type at once.
	 */
	void processAdMessage(AdMessage message) {
		currentMessage = message;
		adView.setAdReadyCallback(new AdReadyListener(this, message));
		adView.setEnabledCallback(new EnabledListener(this, message));
		adView.setAdRetryCallback(new AdRetryListener(this, message));
		adView.setOnTouchListener(new AdTouchListener(this, adView.getId(), message));
		adView.load(message);
	}

	void handleAdLoaded() {
		if (adListener != null)
			adListener.onAdLoaded();
	}

	void handleError(AdResponse error, String message) {
		AdLog.info("AdView", "Ad error : " + message);
		if (adListener != null)
			adListener.onAdFailed(error, message);
	}

	/**
	 * Ready while no flip is turning
	 */
	boolean isReady() {
		// Ready when no animation is attached to this view, or when the attached one has ended; a
		// finished animation left in place still counts as ready.
		Animation flip = getAnimation();
		return flip == null || flip.hasEnded();
	}

	void showAd() {
		flipAnimator.playFlip(FlipDirection.FLIP_HORIZONTAL);
	}

	/**
	 * The hide half has turned the old ad edge-on: the ready ad takes its place, and the show half
	 * turns it in.
	 */
	boolean shouldRestartShow() {
		// Returns true in every case. If no ad is ready, showReadyAd returns without change, so
		// the old ad stays on the view.
		adView.showReadyAd();
		return true;
	}

	void openUrl(String url) {
		// A null or empty URL is ignored, so an ad without a click URL does nothing on click.
		if (url == null || url.length() == 0)
			return;
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK is needed because the view's context may not be an Activity, and Android
			// requires this flag to start an activity from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AdLog.info("AdView", "No browser for " + url);
		}
	}

	/**
	 * Reports the click to the server
	 */
	void handleAdClick() {
		// Nothing is sent before any message has been processed, or when the ad has no report
		// line. AdRequest.send does the work on its own thread, so the caller never waits on the
		// network.
		if (currentMessage != null && currentMessage.getReportUrl() != null)
			AdRequest.send(currentMessage.getReportUrl());
	}

	public Animation getAnimationHide() {
		return animationHide;
	}

	public void setAnimationHide(Animation animation) {
		animationHide = animation;
	}

	public Animation getAnimationShow() {
		return animationShow;
	}

	public void setAnimationShow(Animation animation) {
		animationShow = animation;
	}

	// The banner is in the foreground while its window has the focus.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The receivers are registered first, then the current focus is pushed, so the foreground
		// state starts out correct even if no focus change follows the attach.
		getContext().registerReceiver(batteryReceiver, batteryReceiver.getFilter());
		getContext().registerReceiver(screenReceiver, screenReceiver.getFilter());
		foregroundListener.onStateChanged(hasWindowFocus());
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		foregroundListener.onStateChanged(hasWindowFocus);
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(batteryReceiver);
		getContext().unregisterReceiver(screenReceiver);
		// Once detached, the banner counts as out of the foreground, and refresh is stopped
		// directly whatever the state listeners decided.
		foregroundListener.onStateChanged(false);
		adView.setRefreshEnabled(false);
		super.onDetachedFromWindow();
	}
}
