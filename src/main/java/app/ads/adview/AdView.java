/*
 * Requests ads on a background thread, makes each one ready and shows it when asked, delivering
 * every callback on the UI thread through its Handler. The message from a request goes to the
 * message listener. load then either marks an MRAID ad ready at once or first fetches an image
 * ad's picture; ready then calls the loaded and ready callbacks, or the fail-to-draw callback.
 * showReadyAd then puts the ad on the ImageView, or on a WebView created the first time one is
 * needed. The refresh Runnable repeats requestAd while refresh is enabled.
 */
package app.ads.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.ads.AdMessage;
import app.ads.AdMessageListener;
import app.ads.AdRequest;
import app.ads.AdUtil;
import app.ads.task.AdCommandTask;

/**
 * The view that requests ads, makes each one ready (an image ad's picture, an MRAID ad's page)
 * and shows it when told to. It refreshes itself while refresh is enabled.
 */
public class AdView extends FrameLayout {

	// Time between two automatic requests
	private static final long REFRESH_INTERVAL = 60 * 1000L;

	/**
	 * Handler() binds to the Looper of the thread that constructs the view, normally the UI
	 * thread, so every post below runs there.
	 */
	private final Handler handler = new Handler();
	private final ImageView image;
	/**
	 * Null until the first MRAID ad is shown; after that it is reused for every later one.
	 */
	private WebView creative;

	private AdMessageListener messageListener;
	private AdLoadedCallback adLoadedCallback;
	private AdReadyCallback adReadyCallback;
	private AdRetryCallback adRetryCallback;
	private EnabledCallback enabledCallback;
	private FailToDrawCallback failToDrawCallback;

	// Set from a request until its ad is shown or has failed
	private boolean busy;
	/**
	 * Read by refresh after each run to decide whether to post itself again.
	 */
	private boolean refreshEnabled;
	// The ad made ready and not yet shown, with its picture for an image ad
	private AdMessage readyMessage;
	/**
	 * Null for an MRAID ad; showReadyAd uses this to choose the WebView.
	 */
	private Bitmap readyImage;

	/**
	 * Reschedules itself after each request while enabled. For example, enabling at t=0 gives
	 * requests at 60 s, 120 s and so on; disabling clears the flag and removes the pending post.
	 */
	private final Runnable refresh = new Runnable() {
		public void run() {
			requestAd();
			if (refreshEnabled)
				handler.postDelayed(this, REFRESH_INTERVAL);
		}
	};

	public AdView(Context context) {
		super(context);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdMessageListener(AdMessageListener listener) {
		messageListener = listener;
	}

	public void setAdLoadedCallback(AdLoadedCallback callback) {
		adLoadedCallback = callback;
	}

	public void setAdReadyCallback(AdReadyCallback callback) {
		adReadyCallback = callback;
	}

	public void setAdRetryCallback(AdRetryCallback callback) {
		adRetryCallback = callback;
	}

	public void setEnabledCallback(EnabledCallback callback) {
		enabledCallback = callback;
	}

	public void setFailToDrawCallback(FailToDrawCallback callback) {
		failToDrawCallback = callback;
	}

	public boolean isBusy() {
		return busy;
	}

	/**
	 * Starts or stops the automatic requests; the next one comes REFRESH_INTERVAL after this call.
	 */
	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
		// Removing first leaves at most one pending refresh, so calling this twice with true does
		// not double the request rate.
		handler.removeCallbacks(refresh);
		if (enabled)
			handler.postDelayed(refresh, REFRESH_INTERVAL);
	}

	/**
	 * Requests an ad and hands the answer (null when there is none) to the message listener.
	 */
	public void requestAd() {
		// busy is set before the thread starts and cleared on the UI thread just before the
		// listener runs, so the listener sees busy as false and may request or load again.
		busy = true;
		// The URL is built on the calling thread; only the GET and the parse run on the new
		// thread.
		final String url = AdRequest.url(getContext(), "/flip/ad");
		new Thread(new Runnable() {
			public void run() {
				// A failed request and an unparsable or typeless answer both arrive at the
				// listener as null.
				final AdMessage message = AdMessage.parse(AdRequest.get(url));
				handler.post(new Runnable() {
					public void run() {
						busy = false;
						if (messageListener != null)
							messageListener.onAdMessage(message);
					}
				});
			}
		}).start();
	}

	/**
	 * Makes the ad ready: then it is loaded and ready, or it fails to draw when its picture cannot
	 * be had or it has no page.
	 */
	public void load(final AdMessage message) {
		// MRAID ads need no network work here. Any other type, including an unknown one, is
		// handled as an image ad.
		busy = true;
		if ("MRAID".equals(message.getAdType())) {
			// An MRAID ad with a creative line is drawable. Without one, getCreativeUrl gives "",
			// length 0, so the ad fails to draw.
			ready(message, null, message.getCreativeUrl().length() > 0);
		} else {
			new Thread(new Runnable() {
				public void run() {
					// The fetch runs off the UI thread; a null result counts as not drawable.
					final Bitmap bitmap = AdUtil.fetchImage(message.getImageUrl());
					handler.post(new Runnable() {
						public void run() {
							ready(message, bitmap, bitmap != null);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Runs on the UI thread. A failure clears busy at once. Success leaves busy set until
	 * showReadyAd, and a newer ready ad replaces one not yet shown.
	 */
	private void ready(AdMessage message, Bitmap bitmap, boolean drawable) {
		if (!drawable) {
			busy = false;
			if (failToDrawCallback != null)
				failToDrawCallback.onFailToDraw(this);
			return;
		}
		readyMessage = message;
		readyImage = bitmap;
		// Loaded is reported before ready, so a listener registered for both sees them in that
		// order.
		if (adLoadedCallback != null)
			adLoadedCallback.onAdLoaded(this, new AdLoadInfo());
		if (adReadyCallback != null)
			adReadyCallback.onAdReady(this);
	}

	/**
	 * Puts the ready ad on the view in place of the one shown.
	 */
	public void showReadyAd() {
		// When nothing is ready, the current ad stays and busy is left unchanged.
		if (readyMessage == null)
			return;
		if (readyImage != null) {
			// The WebView, if there is one, is hidden but keeps its last page.
			image.setImageBitmap(readyImage);
			image.setVisibility(VISIBLE);
			if (creative != null)
				creative.setVisibility(GONE);
		} else {
			if (creative == null) {
				// JavaScript is enabled, and CreativeBridge is exposed under the name "adview" to
				// every page this WebView loads.
				creative = new WebView(getContext());
				creative.getSettings().setJavaScriptEnabled(true);
				creative.addJavascriptInterface(new CreativeBridge(), "adview");
				addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			// loadUrl runs even when the same page is already showing, so that page loads again.
			creative.loadUrl(readyMessage.getCreativeUrl());
			creative.setVisibility(VISIBLE);
			image.setVisibility(GONE);
		}
		// Clearing the ready slot makes a second call do nothing until the next ready ad arrives.
		readyMessage = null;
		readyImage = null;
		busy = false;
	}

	/**
	 * Sends a command of the ad (e.g. its click command) to the server.
	 */
	public void sendCommand(String command) {
		// Hands the command to AdCommandTask, which sends it on a background thread and ignores
		// the answer.
		new AdCommandTask(this, command).execute();
	}

	/**
	 * What an MRAID creative calls, as "adview" in its page
	 */
	public class CreativeBridge {

		/**
		 * JavaScript bridge methods run on a WebView thread, not the UI thread, so each one posts
		 * to the handler before it reads or calls the callbacks.
		 */
		@JavascriptInterface
		public void setEnabled(final boolean enabled) {
			handler.post(new Runnable() {
				public void run() {
					if (enabledCallback != null)
						enabledCallback.onEnabledChanged(AdView.this, enabled ? AdState.ENABLED : AdState.DISABLED);
				}
			});
		}

		@JavascriptInterface
		public void retry() {
			handler.post(new Runnable() {
				public void run() {
					if (adRetryCallback != null)
						adRetryCallback.onAdRetry(AdView.this);
				}
			});
		}
	}
}
