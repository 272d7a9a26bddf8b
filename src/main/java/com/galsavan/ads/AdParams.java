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
	public void setAdParams(String appKey2, String adType2,
			String clientId2, String clientVersion2, String deviceId2,
			String country2, String locale2, int platform2, Boolean test2)
	{
		appKey = appKey2;
		adType = adType2;
		clientId = clientId2;
		clientVersion = clientVersion2;
		deviceId = deviceId2;
		countryCode = country2;
		locale = locale2;
		platformType = platform2;
		// test2 is unboxed here, so a null Boolean throws NullPointerException.
		testMode = test2;
	}
}
