/*
 * Builds the view for one ad and handles what a tap on it opens. bindAd picks the views by ad type
 * and sends message 1 to the ad handler once they may go on screen. For a web ad that message
 * comes later, from the page client, and the frame is only kept in popupLayout. onClick reports
 * the click on its own thread, then picks one target. The dialogs it opens call back through
 * listeners that end in onAdClosed or restore the orientation.
 */
package com.galsavan.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.Browser;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Shows one ad by its type:
 * "popup" and "rich" as a web page (contentUrl) with a close button, shown once the page loads;
 * "popup_video" and "popup_customplayer" as a VideoAdDialog;
 * the others ("text", "banner", "banner_3d") as the ad's text or image, which opens on a tap:
 * a call dialog (action "call"), a video dialog (action "video"), the full-screen page of a
 * "banner_3d", the browser (YouTube or open_browser links) or else the landing page.
 */
class AdLayoutView extends RelativeLayout implements View.OnClickListener
{
	AdData adData;
	AdUtils viewUtil;
	AdListener adListener;

	/** AdHandler: message 1 puts the ad on the ad view. */
	Handler messageHandler;

	/** The page and close button of a popup or rich ad. */
	View popupLayout;
	WebView webView;
	boolean firstLoad;

	/** Parameters of the next click report. */
	String clickParams = "";
	/**
	 * Counts the clicks this view reports; it goes up on the UI thread before each report thread
	 * starts.
	 */
	int clickCount = 0;

	Dialog fullScreenDialog;
	int previousOrientation;

	AdLayoutView(Context context)
	{
		super(context);
	}

	/**
	 * Builds the ad's views. An ad shown at once sends message 1 here; a web ad does when its
	 * page has loaded (AdWebViewClient).
	 */
	@SuppressWarnings("deprecation")
	void bindAd(AdData adData, AdUtils viewUtil, int bannerHeight, AdListener adListener, Handler messageHandler)
	{
		this.adData = adData;
		this.viewUtil = viewUtil;
		this.adListener = adListener;
		this.messageHandler = messageHandler;

		String type = adData.getAdType();

		if (type.equals("popup") || type.equals("rich"))
		{
			webView = new WebView(getContext());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new AdWebViewClient(this));
			webView.setDownloadListener(new DownloadStartListener(this));

			RelativeLayout frame = new RelativeLayout(getContext());
			frame.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			frame.addView(webView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			// Without its image the close button is left out
			try
			{
				ImageButton closeButton = new ImageButton(getContext());
				closeButton.setImageBitmap(BitmapFactory.decodeStream(getContext().getAssets().open("pop_btn_x.png")));
				closeButton.setBackgroundColor(Color.TRANSPARENT);
				// A popup is gone for good once closed; a rich ad keeps its page for the next load
				if (type.equals("popup"))
				{
					closeButton.setOnClickListener(new CloseAndDestroyClickListener(this));
				}
				else
				{
					closeButton.setOnClickListener(new CloseClickListener(this));
				}
				LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				frame.addView(closeButton, closeParams);
			}
			catch (IOException e)
			{
				Log.e("AdSdk", "close button image", e);
			}

			popupLayout = frame;
			firstLoad = true;
			webView.loadUrl(adData.getContentUrl());
		}
		else if (type.equals("popup_video") || type.equals("popup_customplayer"))
		{
			VideoAdDialog videoDialog = new VideoAdDialog(getContext(), adData, viewUtil, false, "");
			videoDialog.setOnDismissListener(new DismissCloseReportListener(this));
			videoDialog.show();
			// The dialog window is stretched to the full screen after show(). Message 1 goes out
			// at once because the ad lives in the dialog, not in a page that must load first.
			videoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			messageHandler.sendEmptyMessage(1);
		}
		else
		{
			View body;
			if (type.equals("text"))
			{
				// Title and description on two lines, each about a third of the banner high
				TextView text = new TextView(getContext());
				text.setText(adData.getTitle() + "\n" + adData.getDescription());
				text.setGravity(Gravity.CENTER);
				// For a 150 px banner the text size is 50 px.
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, bannerHeight / 3f);
				if (!adData.getTextColor().equals(""))
				{
					// Color.parseColor takes forms such as #RRGGBB or #AARRGGBB. Any other text
					// throws IllegalArgumentException, which leaves bindAd before the view is
					// added.
					text.setTextColor(Color.parseColor(adData.getTextColor()));
				}
				if (!adData.getBgColor().equals(""))
				{
					text.setBackgroundColor(Color.parseColor(adData.getBgColor()));
				}
				body = text;
			}
			else
			{
				ImageView image = new ImageView(getContext());
				// If the ad carries no bitmap, the ImageView is added empty but still takes
				// clicks.
				image.setImageBitmap(adData.getImage());
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				body = image;
			}
			body.setOnClickListener(this);
			addView(body, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			messageHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * A tap on the ad: the click is reported, then the ad opens.
	 */
	@Override
	public void onClick(View v)
	{
		try
		{
			// clickParams must be set before reportClick, because the report thread starts right
			// away and sends these parameters.
			clickParams = "where=body&click_url=" + AdUtils.encodeUrl(adData.getLandingUrl());
			reportClick();

			String url = adData.getLandingUrl();
			// The branches are tried in order, so the action type wins over the ad type: a
			// banner_3d ad whose action is "call" gets the call dialog, not the full-screen page.
			if (adData.getActionType().equals("call"))
			{
				// An empty button text falls back to the built-in call label.
				String callText = adData.getButtonText().equals("") ? "전화걸기" : adData.getButtonText();
				new AlertDialog.Builder(getContext())
						.setTitle(adData.getTitle())
						.setMessage(adData.getDescription())
						.setPositiveButton(callText, new CallAdClickListener(this))
						.setNegativeButton("취소", new CancelClickListener(this))
						.show();
			}
			else if (adData.getActionType().equals("video"))
			{
				VideoAdDialog videoDialog = new VideoAdDialog(getContext(), adData, viewUtil, false, "");
				videoDialog.setOnDismissListener(new CloseOnDismissListener(this));
				videoDialog.show();
				videoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			else if (adData.getAdType().equals("banner_3d"))
			{
				// OrientationRestoreDismissListener puts this orientation back
				previousOrientation = ((Activity) getContext()).getRequestedOrientation();
				// Opening the 3-D page needs an Activity context. Otherwise the cast above throws
				// ClassCastException, which the catch below logs, so nothing opens even though the
				// click was already reported.
				fullScreenDialog = new AdDialog(getContext(), adData, viewUtil);
				fullScreenDialog.setOnDismissListener(new OrientationRestoreDismissListener(this));
				fullScreenDialog.show();
			}
			else if (Pattern.compile("^(https?:\\/\\/)((\\w+\\.)?(youtube.com)|(youtu.be))").matcher(url).find()
					|| url.contains("galsavan_action_param=open_browser"))
			{
				openUrl(url);
			}
			else
			{
				LandingPageDialog landingDialog = new LandingPageDialog(getContext());
				// Any other URL opens inside the app in a LandingPageDialog, which is filled
				// before show() and then stretched to the full screen.
				landingDialog.load(adData, viewUtil, false, url);
				landingDialog.setOnDismissListener(new LandingPageDismissListener(this));
				landingDialog.show();
				landingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}
		catch (Exception ex)
		{
			// Failures are only logged; the click stays counted and reported because reportClick
			// ran first.
			Log.e("AdSdk", "click AD", ex);
		}
	}

	/**
	 * Counts the click and reports it with clickParams.
	 */
	void reportClick()
	{
		clickCount++;
		new ClickAdThread(this).start();
	}

	/**
	 * Opens the URL in another app, the browser for web links. False when no app takes it.
	 */
	boolean openUrl(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The application context is not an Activity, so the platform requires
		// FLAG_ACTIVITY_NEW_TASK to start an activity from it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// Names this app to the browser, which can then keep the links from one app together.
		intent.putExtra(Browser.EXTRA_APPLICATION_ID, getContext().getApplicationContext().getPackageName());
		try
		{
			getContext().getApplicationContext().startActivity(intent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * A popup's page has loaded and the popup is on the view.
	 */
	void onPopupShown()
	{
		if (adListener != null)
		{
			adListener.onLayoutDone(true);
		}
	}

	/**
	 * The ad, or a dialog it opened, was closed.
	 */
	void onAdClosed()
	{
		if (adListener != null)
		{
			adListener.onAdClosed();
		}
	}
}
