/*
 * Steers an AdLayoutView's WebView. After a page loads, popup ads attach the popup layout and send
 * message 1 to the view's handler, but only on the first load; rich ads attach it if it has no
 * parent and resend message 1 on each load. On navigation, any URL other than the ad's content URL
 * is reported as a body click. YouTube links, URLs with the open-browser parameter and non-http(s)
 * URLs go to the view's openUrl, and other http(s) URLs load in this WebView.
 */
package com.galsavan.ads;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AdWebViewClient extends WebViewClient
{
	final AdLayoutView view;
	
	AdWebViewClient(AdLayoutView adLayoutView)
	{
		view = adLayoutView;
	}
	
	@Override
	public void	onPageFinished(WebView webView, String url)
	{
		try
		{
			if (webView != null)
			{
				if (view.adData.getAdType().equalsIgnoreCase("popup"))
				{
					if (view.firstLoad)
					{
						view.addView(view.popupLayout);
						view.onPopupShown();
	
						view.messageHandler.sendEmptyMessage(1);
					}
					
					view.firstLoad = false;
				}
				
				// Rich ads add the layout unless it is already on the view, and resend message 1 on
				// every finished load.
				if (view.adData.getAdType().equalsIgnoreCase("rich"))
				{
					if (view.popupLayout.getParent() == null)
					{
						view.addView(view.popupLayout);
					}
					view.messageHandler.sendEmptyMessage(1);
				}
			}
		}
		catch (Exception ex)
		{

		}
	}	
	
	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon)
	{

	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url)
	{
		// Starts as true, so if an exception is thrown the WebView is told the URL was handled and
		// does not load it itself.
		boolean handled = true;
		
		try
		{
			if (webView != null)
			{
				String contentUrl = view.adData.getContentUrl();
				String encodedUrl = null;
				
				if (url.equals(contentUrl) == false)
				{
					encodedUrl = AdUtils.encodeUrl(url);			
					view.clickParams = "where=body&click_url=" + encodedUrl;
					
					view.reportClick();	
				}						
				
				Pattern p = Pattern.compile("^(https?:\\/\\/)((\\w+\\.)?(youtube.com)|(youtu.be))");
				Matcher m = p.matcher(url);
				
				Pattern p2 = Pattern.compile("galsavan_action_param=open_browser");
				Matcher m2 = p2.matcher(url);
				
				if (m.find() || m2.find())
				{
					handled = view.openUrl(url);
				}
				else
				{
					if (url.startsWith("http://") || url.startsWith("https://"))
					{
						// Loading the URL here while returning true keeps the navigation inside
						// this same WebView.
						webView.loadUrl(url);
					}						
					else
					{
						handled = view.openUrl(url);
					}	
				}
			}
		}
		catch (Exception e)
		{
			
		}		
		
		return handled;
	}
}
