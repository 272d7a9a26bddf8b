package com.misadex.core;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aggregates ad statistics on the client and posts them to the report
 * server.
 */
public class StatsReporter {

	/**
	 * Maps key to entry. The same JSONObject is also appended to hourlyLog, so counters raised
	 * through the map show up in the log that gets sent.
	 */
	Hashtable hourlyStats;
	JSONArray hourlyLog;

	Hashtable dailyStats;
	JSONArray dailyLog;
	/**
	 * Singleton: the first caller's context and udid are kept, and contexts passed later are
	 * ignored.
	 */
	private static StatsReporter instance = null;
	private static String reportUrl = "http://stats.example/report3.jsp";
	protected Context context = null;
	protected String udid = null;

	/**
	 * offset in milliseconds added to the current time when building the date key
	 */
	public long timeOffset = 0;

	public StatsReporter(Context context) {
		resetLogs();
		if(this.context == null)
			this.context = context;
		if (udid == null) {
			// A null context skips DeviceIdentifier and leaves udid empty.
			if (context != null) {
				DeviceIdentifier.init(context);
				udid = DeviceIdentifier.getId();
			} else
				udid = "";
		}
	}
	
	/**
	 * Get a instance of <code>StatsReporter</code>.
	 * @param context Instance of the call Activity for this <code>StatsReporter</code>.
	 * @return The instance of <code>StatsReporter</code>.
	 */
	public static synchronized StatsReporter getInstance(Context context) {
		if (instance == null)
			instance = new StatsReporter(context);
		return instance;
	}

	/**
	 * 
	 * @param date
	 *            in format 'yyyyMMdd'
	 * @param hr
	 * @return Hour prefix like 'yyyyMMddHH'
	 */
	protected String buildHourPrefix(String date, int hr) {
		// Pads to two digits: hr 7 gives "07", hr 13 stays "13". getCurrentHour supplies 0 to 23.
		String hrStr = Integer.toString(hr);

		if (hrStr.length() < 2)
			hrStr = "0" + hrStr;

		return date + hrStr;
	}

	/**
	 * 
	 * @param date
	 *            in format 'yyyyMMdd'
	 * @param hr
	 * @param aid
	 * @return Hourly log entry by date key, hour key and ad index key.
	 */
	protected JSONObject getHourlyEntry(String date, int hr, int aid) {
		String key = buildHourlyKey(date, hr, aid);
		JSONObject entry = (JSONObject) hourlyStats.get(key);
		// Created on first use with zeroed counters and registered in both the map and the log, so
		// each key appears once in the log.
		if (entry == null) {
			entry = new JSONObject();
			try {
				entry.put("ymd", date);
				entry.put("h", hr);
				entry.put("aid", aid);
				entry.put("req", 0);
				entry.put("clk", 0);
			} catch (JSONException e) {
			}

			hourlyStats.put(key, entry);
			// write log
			hourlyLog.put(entry);
		}
		return entry;
	}

	/**
	 * 
	 * @param date
	 *            in format 'yyyyMMdd'
	 * @param name
	 *            related activity class name.
	 * @return Daily log entry by date key and activity name key.
	 */
	protected JSONObject getDailyEntry(String date, String name) {
		String key = buildDailyKey(date, name);
		JSONObject entry = (JSONObject) dailyStats.get(key);
		if (entry == null) {
			entry = new JSONObject();
			try {
				entry.put("ymd", date);
				entry.put("name", name);
				entry.put("pv", 0);
				entry.put("req", 0);
				entry.put("clk", 0);
			} catch (JSONException e) {
			}
			dailyStats.put(key, entry);
			dailyLog.put(entry);
		}
		return entry;
	}

	/**
	 * clean log
	 */
	protected void resetLogs() {

		hourlyStats = new Hashtable();
		hourlyLog = new JSONArray();
		dailyStats = new Hashtable();
		dailyLog = new JSONArray();
	}

	/**
	 * @param aid
	 */
	public void recordHourlyRequest(int aid) {
		// get entry and increase counter
		JSONObject e = getHourlyEntry(getTodayKey(), getCurrentHour(), aid);
		try {
			e.put("req", e.getInt("req") + 1);
		} catch (JSONException jsonexception) {
		}
	}

	/**
	 * Sends only when activity is the same object the singleton was built with. For other
	 * activities the logs stay queued.
	 */
	public void flushFor(Activity activity) {
		if (context == activity)
			// send
			sendLogs();
	}

	/**
	 * @param pageName
	 */
	public void recordPageView(String pageName) {
		// get entry and increase counter
		JSONObject e = getDailyEntry(getTodayKey(), pageName);
		try {
			e.put("pv", e.getInt("pv") + 1);
		} catch (JSONException jsonexception) {
		}
	}

	/**
	 * @return udid
	 */
	public String getUdid() {
		return udid;
	}

	/**
	 * @param date
	 *            in format 'yyyyMMdd'
	 * @param hr
	 * @param aid
	 * @return Hourly key.
	 */
	protected String buildHourlyKey(String date, int hr, int aid) {
		return buildHourPrefix(date, hr) + "_" + Integer.toString(aid); // like
																		// 'yyyyMMddHH_aid'
	}

	/**
	 * 
	 * @param date
	 *            in format 'yyyyMMdd'
	 * @param name
	 * @return Daily key.
	 */
	protected String buildDailyKey(String date, String name) {
		return date + "_" + name; // like 'yyyyMMdd_name'
	}

	/**
	 * @param aid
	 */
	public void recordHourlyClick(int aid) {
		// get entry and increase counter
		JSONObject e = getHourlyEntry(getTodayKey(), getCurrentHour(), aid);
		try {
			e.put("clk", e.getInt("clk") + 1);
		} catch (JSONException jsonexception) {
		}
	}

	/**
	 * @param pageName
	 */
	public void recordDailyRequest(String pageName) {
		JSONObject e = getDailyEntry(getTodayKey(), pageName);
		try {
			e.put("req", e.getInt("req") + 1);
		} catch (JSONException jsonexception) {
		}

	}

	/**
	 * send logs to server and reset logs.
	 */
	protected void sendLogs() {
		try {
			JSONObject data = new JSONObject();
			String api = AdRegistry.getInstance().getSetting("api");
			data.put("log", hourlyLog);
			data.put("pv", dailyLog);
			GzipCompressor compressor = new GzipCompressor();

			// cleaning
			resetLogs();

			String url = AdRegistry.routeUrl(reportUrl);
			String rawData = data.toString();
			byte[] rawBytes = compressor.compress(rawData);

			ByteArrayEntity entity = new ByteArrayEntity(rawBytes);
			ArrayList parms = new ArrayList();
			parms.add(new BasicNameValuePair("media",api));
			parms.add(new BasicNameValuePair("udid", udid));

			ResponseHandler handler = new ResponseHandler(this);
			HttpRequestTask task = new HttpRequestTask(handler);
			task.postBytes(url, entity, parms);

		} catch (IOException ioexception) {
		} catch (JSONException e) {
		}
	}

	/**
	 * @param pageName
	 */
	public void recordDailyClick(String pageName) {
		// get entry and increase counter
		JSONObject e = getDailyEntry(getTodayKey(), pageName);
		try {
			e.put("clk", e.getInt("clk") + 1);
		} catch (JSONException jsonexception) {
		}
		// Every daily click triggers a send of everything collected so far.
		sendLogs();
	}

	/**
	 * @return Today key.
	 */
	protected String getTodayKey() {
		// timeOffset shifts the date key and getCurrentHour alike.
		Date utcDate = new Date(new Date().getTime() + timeOffset);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// Keys follow Asia/Seoul time whatever the device time zone is.
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		return sdf.format(utcDate);
	}

	/**
	 * @return Current hour.
	 */
	protected int getCurrentHour() {
		Date utcDate = new Date(new Date().getTime() + timeOffset);
		TimeZone Korea_TIME_ZONE = TimeZone.getTimeZone("Asia/Seoul");
		SimpleDateFormat korea_sdf = new SimpleDateFormat("H");
		korea_sdf.setTimeZone(Korea_TIME_ZONE);
		return Integer.parseInt(korea_sdf.format(utcDate));
	}
}
