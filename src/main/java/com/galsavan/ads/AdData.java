/*
 * Mutable holder for the current ad and for the attributes of the request answer, written by the
 * parsing and loading code and read by the views. Every value is kept as a string, numbers and
 * flags included, with "" meaning unset. The four item lists are replaced as a whole by setItems
 * and must stay index-aligned. clear resets every field to its initial value, so a failed load
 * leaves nothing of the previous ad.
 */
package com.galsavan.ads;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The current ad (AdView.adData). AdLoadTask copies the parsed item into it, AdConfig writes the
 * answer's own attributes, and the views and dialogs read it. Every string is "" until set.
 */
class AdData
{
	private String adKey = "";
	private String title = "";
	private String description = "";
	private String adType = "";
	private String bannerType = "";
	private String landingUrl = "";
	private String adStatus = "";
	private String textColor = "";
	private String bgColor = "";
	private String imageUrl = "";
	private String iconUrl = "";
	private String linkData = "";
	private String campaignId = "";
	private String actionType = "";
	private String actionParam = "";
	private String subTitle = "";
	private String impressCheck = "";
	private String impressCheckCount = "";
	private String animationType = "";
	private String transition = "";
	private String zoomOut = "";
	private String buttonText = "";
	private String resourceUrl = "";
	/**
	 * Sizes are held as text; the setters store any string as given, with no parsing or range
	 * check.
	 */
	private String adWidth = "";
	private String adHeight = "";
	private String duration = "";
	private String delay = "";
	private String extraInfo = "";
	private String contentUrl = "";
	private String refreshInterval = "";

	// Attributes of the answer itself
	private String requestType = "";
	/**
	 * As AdConfig's answer format shows, optionalCheck and reportFlag carry Y or N and clickMode
	 * carries 1 or 2. They are stored as received, so readers compare strings.
	 */
	private String optionalCheck = "";
	private String reportFlag = "";
	private String clickMode = "";
	private String backgroundImageUrl = "";

	// The item buttons of a video ad, index-aligned
	private List<String> items = new ArrayList<String>();
	/**
	 * Entry i of every list belongs to the same item. For example, the title of item 0 is
	 * itemTitles.get(0) and its URL is buttonUrls.get(0).
	 */
	private List<String> itemTitles = new ArrayList<String>();
	private List<String> buttonUrls = new ArrayList<String>();
	private List<String> itemIconUrls = new ArrayList<String>();

	/**
	 * The decoded picture; it is null until set and again after clear, so readers must check for
	 * null.
	 */
	private Bitmap image;

	/**
	 * Setters store the value exactly as given, null included, so the "" convention holds only
	 * when writers pass normalized values.
	 */
	void setAdKey(String value) { adKey = value; }
	void setTitle(String value) { title = value; }
	void setDescription(String value) { description = value; }
	void setAdType(String value) { adType = value; }
	void setBannerType(String value) { bannerType = value; }
	void setLandingUrl(String value) { landingUrl = value; }
	void setAdStatus(String value) { adStatus = value; }
	void setTextColor(String value) { textColor = value; }
	void setBgColor(String value) { bgColor = value; }
	void setImageUrl(String value) { imageUrl = value; }
	void setIconUrl(String value) { iconUrl = value; }
	void setLinkData(String value) { linkData = value; }
	void setCampaignId(String value) { campaignId = value; }
	void setActionType(String value) { actionType = value; }
	void setActionParam(String value) { actionParam = value; }
	void setSubTitle(String value) { subTitle = value; }
	void setImpressCheck(String value) { impressCheck = value; }
	void setImpressCheckCount(String value) { impressCheckCount = value; }
	void setAnimationType(String value) { animationType = value; }
	void setTransition(String value) { transition = value; }
	void setZoomOut(String value) { zoomOut = value; }
	void setButtonText(String value) { buttonText = value; }
	void setResourceUrl(String value) { resourceUrl = value; }
	void setAdWidth(String value) { adWidth = value; }
	void setAdHeight(String value) { adHeight = value; }
	void setDuration(String value) { duration = value; }
	void setDelay(String value) { delay = value; }
	void setExtraInfo(String value) { extraInfo = value; }
	void setContentUrl(String value) { contentUrl = value; }
	void setRefreshInterval(String value) { refreshInterval = value; }
	void setRequestType(String value) { requestType = value; }
	void setOptionalCheck(String value) { optionalCheck = value; }
	void setReportFlag(String value) { reportFlag = value; }
	void setClickMode(String value) { clickMode = value; }
	void setBackgroundImageUrl(String value) { backgroundImageUrl = value; }
	void setImage(Bitmap value) { image = value; }

	/**
	 * Copies each list, so later changes to the caller's lists do not reach AdData. List sizes are
	 * not compared. A null argument throws NullPointerException after the lists before it were
	 * already replaced; for example, if titles is null, items is new and the other three are old.
	 */
	void setItems(List<String> orders, List<String> titles, List<String> urls, List<String> icons)
	{
		items = new ArrayList<String>(orders);
		itemTitles = new ArrayList<String>(titles);
		buttonUrls = new ArrayList<String>(urls);
		itemIconUrls = new ArrayList<String>(icons);
	}

	/**
	 * Each getter returns the stored string, which is "" for anything never set.
	 */
	String getTitle() { return title; }
	String getDescription() { return description; }
	String getAdType() { return adType; }
	String getLandingUrl() { return landingUrl; }
	String getAdStatus() { return adStatus; }
	String getTextColor() { return textColor; }
	String getBgColor() { return bgColor; }
	String getImageUrl() { return imageUrl; }
	String getLinkData() { return linkData; }
	String getCampaignId() { return campaignId; }
	String getActionType() { return actionType; }
	String getImpressCheck() { return impressCheck; }
	String getImpressCheckCount() { return impressCheckCount; }
	String getTransition() { return transition; }
	String getZoomOut() { return zoomOut; }
	String getButtonText() { return buttonText; }
	String getResourceUrl() { return resourceUrl; }
	String getContentUrl() { return contentUrl; }
	String getRefreshInterval() { return refreshInterval; }
	String getRequestType() { return requestType; }
	String getOptionalCheck() { return optionalCheck; }
	String getReportFlag() { return reportFlag; }
	String getClickMode() { return clickMode; }
	String getBackgroundImageUrl() { return backgroundImageUrl; }
	Bitmap getImage() { return image; }

	/**
	 * These return the live lists, not copies, so a caller that changes one changes AdData.
	 */
	List<String> getItems() { return items; }
	List<String> getItemTitles() { return itemTitles; }
	List<String> getButtonUrls() { return buttonUrls; }
	List<String> getItemIconUrls() { return itemIconUrls; }

	/**
	 * Drops the whole ad, the answer's attributes included, after a failed load.
	 */
	void clear()
	{
		adKey = title = description = adType = bannerType = landingUrl = adStatus = "";
		textColor = bgColor = imageUrl = iconUrl = linkData = campaignId = actionType = "";
		actionParam = subTitle = impressCheck = impressCheckCount = animationType = transition = "";
		zoomOut = buttonText = resourceUrl = adWidth = adHeight = duration = delay = extraInfo = "";
		contentUrl = refreshInterval = requestType = optionalCheck = reportFlag = clickMode = "";
		backgroundImageUrl = "";
		// New lists are created instead of clearing the old ones, so a list a reader got earlier
		// from a getter keeps its contents.
		items = new ArrayList<String>();
		itemTitles = new ArrayList<String>();
		buttonUrls = new ArrayList<String>();
		itemIconUrls = new ArrayList<String>();
		// Only the reference is dropped; the Bitmap is not recycled here.
		image = null;
	}
}
