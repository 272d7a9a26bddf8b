/*
 * Holds one parsed ad as plain strings: the parser calls one setter per element, and the load
 * copies the values out through the getters. The scalar fields and the map keep the last value
 * set, so a repeated element overwrites the earlier one. The four item lists grow by one entry per
 * call and are read together by index. Nothing is converted or checked here, so numbers and
 * colours stay as text.
 */
package com.galsavan.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One ad of the server's answer, as AdConfig parses it. The setters are named after the XML
 * elements, the getters after the AdData fields that AdLoadTask copies them into.
 */
class AdItem
{
	private String adKey;
	private String adType;
	private String bgColor;
	private String campaignId;
	private String closeButton;
	private String contentUrl;
	private String description;
	private String adHeight;
	private String imageUrl;
	private String interval;
	private String actionType;
	private String linkData;
	private String title;
	private String transition;
	private String duration;
	private String adWidth;

	// The item buttons: one entry per <item> element, in document order
	private final List<String> orders = new ArrayList<String>();
	private final List<String> texts = new ArrayList<String>();
	private final List<String> targets = new ArrayList<String>();
	private final List<String> icons = new ArrayList<String>();

	// Elements without a listener class of their own, by element name
	private final HashMap<String, String> values = new HashMap<String, String>();

	/**
	 * Several setters store under another name: the id goes to adKey, the landing type to
	 * actionType and the video duration to duration, and the getters use those field names.
	 */
	void setAdId(String value) { adKey = value; }
	void setAdType(String value) { adType = value; }
	void setBackgroundColor(String value) { bgColor = value; }
	void setCampaignId(String value) { campaignId = value; }
	void setCloseButton(String value) { closeButton = value; }
	void setContentUrl(String value) { contentUrl = value; }
	void setDescription(String value) { description = value; }
	void setHeight(String value) { adHeight = value; }
	void setImageUrl(String value) { imageUrl = value; }
	void setInterval(String value) { interval = value; }
	void setLandingType(String value) { actionType = value; }
	void setLinkData(String value) { linkData = value; }
	void setTitle(String value) { title = value; }
	void setTransitionStyle(String value) { transition = value; }
	void setVideoDuration(String value) { duration = value; }
	void setWidth(String value) { adWidth = value; }

	// Attribute values may be null; they are kept as "" so the lists stay aligned
	void setOrder(String value) { orders.add(AdUtils.normalize(value)); }
	void setText(String value) { texts.add(AdUtils.normalize(value)); }
	void setTarget(String value) { targets.add(AdUtils.normalize(value)); }
	void setIcon(String value) { icons.add(AdUtils.normalize(value)); }

	/**
	 * Values are keyed by element name, so a getter below finds a value only under the exact key
	 * it asks for, and a name set twice keeps the later value.
	 */
	void setValue(String name, String value) { values.put(name, value); }

	String getAdKey() { return adKey; }
	String getAdType() { return adType; }
	String getBgColor() { return bgColor; }
	String getCampaignId() { return campaignId; }
	String getContentUrl() { return contentUrl; }
	String getDescription() { return description; }
	String getAdHeight() { return adHeight; }
	String getImageUrl() { return imageUrl; }
	String getInterval() { return interval; }
	String getActionType() { return actionType; }
	String getLinkData() { return linkData; }
	String getTitle() { return title; }
	String getTransition() { return transition; }
	String getDuration() { return duration; }
	String getAdWidth() { return adWidth; }

	/**
	 * These return the live lists, not copies, so a caller that adds or removes an entry changes
	 * the item and can break the alignment of index i across orders, texts, targets and icons.
	 */
	List<String> getItems() { return orders; }
	List<String> getItemTitles() { return texts; }
	List<String> getButtonUrls() { return targets; }
	List<String> getItemIconUrls() { return icons; }

	/**
	 * HashMap.get gives null for an element that never came, unlike the item lists, which hold ""
	 * for a missing attribute.
	 */
	String getAdStatus() { return values.get("adStatus"); }
	String getBannerType() { return values.get("bannerType"); }
	String getLandingUrl() { return values.get("landingUrl"); }
	String getTextColor() { return values.get("textColor"); }
	String getIconUrl() { return values.get("iconUrl"); }
	String getActionParam() { return values.get("actionParam"); }
	String getSubTitle() { return values.get("subTitle"); }
	String getImpressCheck() { return values.get("impressCheck"); }
	String getImpressCheckCount() { return values.get("impressCheckCount"); }
	String getAnimationType() { return values.get("animationType"); }
	String getZoomOut() { return values.get("zoomOut"); }
	String getButtonText() { return values.get("buttonText"); }
	String getResourceUrl() { return values.get("resourceUrl"); }
	String getDelay() { return values.get("delay"); }
	String getExtraInfo() { return values.get("extraInfo"); }
}
