/*
 * Each report needs a new instance, since a Thread can be started only once.
 */
package com.galsavan.ads;

/**
 * Sends one report off the calling thread.
 */
class ReportThread extends Thread
{
	private final String url;

	ReportThread(String reportUrl)
	{
		url = reportUrl;
	}

	@Override
	public void run()
	{
		AdUtils.send(url);
	}
}
