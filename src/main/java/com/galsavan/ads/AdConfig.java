/*
 * Builds the ad request URL once, at construction. As a side effect it sets the shared server
 * host, port and impression URL in AdUtils, so creating an AdConfig redirects every later AdUtils
 * call. requestAds registers android.sax listeners on the answer's elements, fetches the document
 * and parses it on the calling thread, and every listener fills the same AdItem. The returned list
 * therefore always holds exactly one item, filled or empty. The call blocks on the network, so it
 * must not run on the UI thread.
 */
package com.galsavan.ads;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * The ad request. It asks the server for an ad and parses the XML answer:
 *
 * <pre>
 * &lt;galsavan requestType="" optionalCheck="Y|N" reportFlag="Y|N" clickMode="1|2" backgroundImageUrl=""&gt;
 *   &lt;ad&gt;
 *     &lt;adId/&gt; &lt;campaignId/&gt; &lt;adStatus/&gt; &lt;adType/&gt; &lt;title/&gt; &lt;description/&gt; ...
 *     &lt;item order="" text="" target="" icon=""/&gt; ...
 *   &lt;/ad&gt;
 * &lt;/galsavan&gt;
 * </pre>
 *
 * The root's attributes go straight into the shared AdData; the ad becomes an AdItem.
 */
class AdConfig implements StartElementListener
{
	/** The ad's elements that have no listener class of their own. */
	private static final String[] VALUES = { "adStatus", "bannerType", "landingUrl", "textColor",
			"iconUrl", "actionParam", "subTitle", "impressCheck", "impressCheckCount",
			"animationType", "zoomOut", "buttonText", "resourceUrl", "delay", "extraInfo" };

	/**
	 * The full query except requestType, which requestAds appends on each call.
	 */
	private final String requestUrl;
	/**
	 * Shared with the caller; start writes into it during every parse.
	 */
	private final AdData adData;

	AdConfig(Context context, String host, String port, String impressPath,
			String mediaType, String appKey, String clientId, String adTag, String appId,
			String adId, String adType, String zoneId, String sdkVersion, String platform,
			String sourceKey, String language, AdData adData, String pageKey, int width,
			int height, String appVersion, String extraParam1, String extraParam2)
	{
		this.adData = adData;

		// These statics are shared by every AdUtils user, and the last AdConfig constructed wins.
		// Host and port are set first because serverUrl() reads them to build both the impression
		// URL and the request URL.
		AdUtils.serverHost = host;
		AdUtils.serverPort = port;
		AdUtils.impressUrl = AdUtils.serverUrl() + "/galsavan/" + impressPath;

		// Every string parameter is encoded; width and height are ints and go in as plain numbers.
		// moduleType, networkType, latitude and longitude are static fields read now, so a later
		// change to them does not reach this AdConfig's requests.
		requestUrl = AdUtils.serverUrl() + "/galsavan/ad?mediaType=" + AdUtils.encodeUrl(mediaType)
				+ "&appKey=" + AdUtils.encodeUrl(appKey)
				+ "&clientId=" + AdUtils.encodeUrl(clientId)
				+ "&adTag=" + AdUtils.encodeUrl(adTag)
				+ "&appId=" + AdUtils.encodeUrl(appId)
				+ "&adId=" + AdUtils.encodeUrl(adId)
				+ "&adType=" + AdUtils.encodeUrl(adType)
				+ "&zoneId=" + AdUtils.encodeUrl(zoneId)
				+ "&sdkVersion=" + AdUtils.encodeUrl(sdkVersion)
				+ "&platform=" + AdUtils.encodeUrl(platform)
				+ "&sourceKey=" + AdUtils.encodeUrl(sourceKey)
				+ "&language=" + AdUtils.encodeUrl(language)
				+ "&pageKey=" + AdUtils.encodeUrl(pageKey)
				+ "&width=" + width
				+ "&height=" + height
				+ "&appVersion=" + AdUtils.encodeUrl(appVersion)
				+ "&extraParam1=" + AdUtils.encodeUrl(extraParam1)
				+ "&extraParam2=" + AdUtils.encodeUrl(extraParam2)
				+ "&moduleType=" + AdUtils.encodeUrl(AdUtils.moduleType)
				+ "&network=" + AdUtils.encodeUrl(AdView.networkType)
				+ "&latitude=" + AdUtils.encodeUrl(AdView.latitude)
				+ "&longitude=" + AdUtils.encodeUrl(AdView.longitude);
	}

	/**
	 * Requests an ad and gives the ad of the answer. A failed connection, an answer other than
	 * 200 or a malformed document throws.
	 */
	List<AdItem> requestAds(String requestType) throws Exception
	{
		// Every listener below is given this same instance, so each parse fills exactly one item.
		AdItem item = new AdItem();

		// With this config as the start listener, start receives the root element's attributes
		// when parsing begins.
		RootElement root = new RootElement("galsavan");
		root.setStartElementListener(this);

		// Children are matched only under the root's ad element; elements with the same names
		// elsewhere are ignored.
		Element ad = root.getChild("ad");
		ad.getChild("adId").setEndTextElementListener(new AdIdTextListener(this, item));
		ad.getChild("adType").setEndTextElementListener(new AdTypeTextListener(this, item));
		ad.getChild("backgroundColor").setEndTextElementListener(new BackgroundColorTextListener(this, item));
		ad.getChild("campaignId").setEndTextElementListener(new CampaignIdTextListener(this, item));
		ad.getChild("closeButton").setEndTextElementListener(new CloseButtonTextListener(this, item));
		ad.getChild("contentUrl").setEndTextElementListener(new ContentUrlTextListener(this, item));
		ad.getChild("description").setEndTextElementListener(new DescriptionTextListener(this, item));
		ad.getChild("height").setEndTextElementListener(new HeightTextListener(this, item));
		ad.getChild("imageUrl").setEndTextElementListener(new ImageUrlTextListener(this, item));
		ad.getChild("interval").setEndTextElementListener(new IntervalTextListener(this, item));
		ad.getChild("landingType").setEndTextElementListener(new LandingTypeTextListener(this, item));
		ad.getChild("linkData").setEndTextElementListener(new LinkDataTextListener(this, item));
		ad.getChild("title").setEndTextElementListener(new TitleTextListener(this, item));
		ad.getChild("transition").setEndTextElementListener(new TransitionTextListener(this, item));
		ad.getChild("videoDuration").setEndTextElementListener(new VideoDurationTextListener(this, item));
		ad.getChild("width").setEndTextElementListener(new WidthTextListener(this, item));
		// An item carries its data in attributes, so it gets a start listener rather than a text
		// listener, and each repeated item element fires it again.
		ad.getChild("item").setStartElementListener(new AdAttributesStartListener(this, item));
		// The elements named in VALUES share one listener class, which is told the element's name,
		// instead of each having a class of its own.
		for (String name : VALUES)
		{
			ad.getChild(name).setEndTextElementListener(new ValueTextListener(this, item, name));
		}

		HttpURLConnection conn = AdUtils.open(requestUrl + "&requestType="
				+ AdUtils.encodeUrl(requestType));
		InputStream in = conn.getInputStream();
		try
		{
			// android.sax matches elements by namespace and local name
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(root.getContentHandler());
			InputSource source = new InputSource(in);
			// A SAX reader uses the encoding set on the InputSource, so the body is read as UTF-8
			// even if the document declares another encoding.
			source.setEncoding("UTF-8");
			reader.parse(source);
		}
		finally
		{
			// The stream and the connection are released whether the parse succeeds or throws.
			in.close();
			conn.disconnect();
		}

		// An answer without an <ad> gives an empty item, which AdLoadTask then lays out as no ad
		List<AdItem> items = new ArrayList<AdItem>();
		items.add(item);
		return items;
	}

	/**
	 * The root element's attributes.
	 */
	@Override
	public void start(Attributes attributes)
	{
		// The root's start fires once per document, before any child listener. A missing attribute
		// gives null from getValue and goes through AdUtils.normalize before it is stored.
		adData.setRequestType(AdUtils.normalize(attributes.getValue("requestType")));
		adData.setOptionalCheck(AdUtils.normalize(attributes.getValue("optionalCheck")));
		adData.setReportFlag(AdUtils.normalize(attributes.getValue("reportFlag")));
		adData.setClickMode(AdUtils.normalize(attributes.getValue("clickMode")));
		adData.setBackgroundImageUrl(AdUtils.normalize(attributes.getValue("backgroundImageUrl")));
	}
}
