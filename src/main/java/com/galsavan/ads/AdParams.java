package com.galsavan.ads;

/**
 * All fields are static, so every instance shares one set of values.
 */
public class AdParams
{
	static String appKey;
	static String adType;
	static String clientId;
	static String clientVersion;
	static String deviceId;
	static String countryCode;
	static String locale;
	static int platformType;
	static boolean testMode;
	
	/**
	 * The priority of the ad loading thread. setAdParams does not touch it.
	 */
	static int threadPriority = Thread.NORM_PRIORITY;

	/**
	 * Calling this on any instance overwrites the values seen by all instances.
	 */
	public void setAdParams(String appKey, String adType,
			String clientId, String clientVersion, String deviceId,
			String country, String locale, int platform, Boolean test)
	{
		AdParams.appKey = appKey;
		AdParams.adType = adType;
		AdParams.clientId = clientId;
		AdParams.clientVersion = clientVersion;
		AdParams.deviceId = deviceId;
		countryCode = country;
		AdParams.locale = locale;
		platformType = platform;
		// test is unboxed here, so a null Boolean throws NullPointerException.
		testMode = test;
	}
}
