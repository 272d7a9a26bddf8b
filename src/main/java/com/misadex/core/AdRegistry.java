/*
 * Process-wide singleton shared by every AdRotator. It maps ad ids from the server config to the
 * view classes the app registered, and keeps the config and the house banner packs fresh. attach
 * starts a Timer that runs HandlerTimerTask with the ExpiryHandler every CHECK_PERIOD. expire
 * posts the key and device id for a new config with a LoadHandler. onLoadResult caches a reply and
 * posts for each pack with a SaveHandler keyed by pack name, and onPackReceived starts
 * PackDownloadTask for one pack. setAppKey must have run before anything can be fetched, and
 * attach before anything reads files or preferences.
 */
package com.misadex.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad networks the app registers, its app key, and the ad service's config cached for
 * AdRotator: the schedule in preferences "adlibr" key "sch", the ad id to network map and the
 * house banner packs on disk.
 */
public class AdRegistry {

	private static AdRegistry instance = null;

	// Addresses of the ad service. The system property "adserver" (host:port) replaces their host.
	private static String configUrl = "http://ads.example/config.jsp";
	private static String packUrl = "http://ads.example/pack.jsp";

	// How often the age of the cached config is checked
	private static final long CHECK_PERIOD = 60 * 1000;

	// Network name to view class name, as registered by the app
	private Hashtable adViewClasses = new Hashtable();
	// Ad id to network name, from the "ads" list of the config
	private Hashtable networks = new Hashtable();
	/**
	 * Free-form string settings. Only "api" is written by this class, and getSetting gives "" for
	 * anything unset.
	 */
	private Hashtable settings = new Hashtable();

	// Application context, kept from the first attach on
	private Context context = null;
	/**
	 * Activities currently attached. The timer is cancelled when this list becomes empty.
	 */
	private ArrayList activities = new ArrayList();
	private Timer timer = null;
	/**
	 * Created on the first attach and never cleared, so loadCache runs only once per process.
	 */
	private ExpiryHandler expiryHandler = null;

	// Device time of the last config load, 0 when nothing is cached
	private long lastUpdate = 0;

	public static synchronized AdRegistry getInstance() {
		if (instance == null)
			instance = new AdRegistry();
		return instance;
	}

	/**
	 * Gives the url with its host replaced by the "adserver" setting, when that is set.
	 */
	static String routeUrl(String url) {
		// For example, with adserver set to "h:8080", scheme and path are kept and only the part
		// between "://" and the next "/" becomes "h:8080".
		String server = System.getProperty("adserver");
		if (server == null || server.equals("")) return url;

		// Start of the host, just past "://". The url must contain that separator.
		int start = url.indexOf("://") + 3;
		// No slash after the host means the url has no path, so the server alone ends it.
		int end = url.indexOf('/', start);
		return url.substring(0, start) + server + (end < 0 ? "" : url.substring(end));
	}

	public void registerAdView(String name, String className) {
		// Registering the same network name again replaces its class name.
		adViewClasses.put(name, className);
	}

	/**
	 * Stores the key as setting "api", which the config request sends.
	 */
	public void setAppKey(String key) {
		settings.put("api", key);
	}

	public String getSetting(String name) {
		String value = (String) settings.get(name);
		return value == null ? "" : value;
	}

	/**
	 * Runs on every create and resume of an activity with a banner, on the UI thread. The first one
	 * reads the cache and starts the timer that checks its age. The first check runs on the UI
	 * thread once the activity's onCreate has returned, so an app key set there is used.
	 */
	public void attach(Activity activity) {
		synchronized (this) {
			// Replaced on each attach with the application context, which is the same object for
			// every activity of the app.
			context = activity.getApplicationContext();
			DeviceIdentifier.init(context);

			// The contains check keeps duplicates out, so one detach removes the activity however
			// many times it was attached.
			if (!activities.contains(activity)) activities.add(activity);

			if (expiryHandler == null) {
				expiryHandler = new ExpiryHandler(this);
				// Read before the timer starts, so the cached lastUpdate is in place for the first
				// age check.
				loadCache();
			}
			if (timer == null) {
				timer = new Timer();
				// A delay of 0 and a period of CHECK_PERIOD give one check now and then one every
				// 60 s while the timer lives.
				timer.schedule(new HandlerTimerTask(this, expiryHandler), 0, CHECK_PERIOD);
			}
		}
	}

	/**
	 * The timer stops once the last activity is released.
	 */
	public void detach(Activity activity) {
		synchronized (this) {
			activities.remove(activity);

			// Only the timer stops. Context, the handler and the cached config stay for the next
			// attach.
			if (activities.isEmpty() && timer != null) {
				timer.cancel();
				// Cleared so the next attach creates a new Timer, because a cancelled Timer cannot
				// schedule again.
				timer = null;
			}
		}
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	/**
	 * The cached config is too old: fetch it again. The cached copy stays in use until the new one
	 * arrives.
	 */
	public void expire() {
		String api = getSetting("api");
		// With no key or no attach yet, nothing is sent.
		if (api.equals("") || context == null) return;

		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("api", api));
		params.add(new BasicNameValuePair("udid", DeviceIdentifier.getId()));
		try {
			// The reply is handled by the LoadHandler, not here.
			new HttpRequestTask(new LoadHandler(this)).postForm(routeUrl(configUrl),
					new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Takes the config reply: caches it as the schedule, with "now" set to this device's time, and
	 * fetches the house banner packs it names.
	 */
	void onLoadResult(String json) {
		try {
			JSONObject config = new JSONObject(json);
			long now = new Date().getTime();
			// AdRotator takes date - now as the offset between the server's and this clock.
			config.put("now", now);

			// Parsed before anything is stored, so a reply with no "ads" array throws here and
			// leaves lastUpdate and the stored schedule unchanged.
			readNetworks(config);
			// lastUpdate moves only on a good reply, so a failed fetch leaves the config counted
			// as old.
			lastUpdate = now;

			SharedPreferences prefs = context.getSharedPreferences("adlibr", Context.MODE_PRIVATE);
			// The whole reply plus "now" is what AdRotator.loadCachedSettings later parses, so its
			// "setting", "maxi", "page", "date" and "version" fields pass through untouched.
			prefs.edit().putString("sch", config.toString()).commit();

			// A reply with no "pack" list fetches no packs and leaves the packs already on disk.
			JSONArray packs = config.optJSONArray("pack");
			if (packs != null) {
				for (int i = 0; i < packs.length(); i++) {
					// Each pack name, such as "top" or "bottom", gets its own request and its own
					// directory.
					String key = packs.getString(i);
					ArrayList params = new ArrayList();
					params.add(new BasicNameValuePair("api", getSetting("api")));
					params.add(new BasicNameValuePair("key", key));
					try {
						// The pack name travels with the SaveHandler, so the reply can be filed
						// under the matching directory.
						new HttpRequestTask(new SaveHandler(this, key)).postForm(routeUrl(packUrl),
								new UrlEncodedFormEntity(params, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
		} catch (JSONException e) {
			// Not a config: the old one stays, and the next check asks again.
		}
	}

	/**
	 * Takes the item list of one pack and downloads it on a thread of its own.
	 */
	void onPackReceived(String json, String key) {
		String directory = getPackDirectory(key);
		// Creates files/adlibr/<key>/ on first use and does nothing if it already exists.
		new File(directory).mkdirs();
		// The pack counts as complete again only when the new download has written it.
		new File(directory + "ok").delete();
		// The downloads run on a thread of their own, off the caller's thread.
		new Thread(new PackDownloadTask(this, json, directory)).start();
	}

	/**
	 * Class name of the network view for the ad id, "" if the id or its network is unknown.
	 */
	public String resolveProvider(String aid) {
		// For example, aid "3" whose config entry names network "x" gives the class registered for
		// "x", or "" if the app registered none.
		String network = (String) networks.get(aid);
		if (network == null) return "";
		String className = (String) adViewClasses.get(network);
		return className == null ? "" : className;
	}

	public boolean hasTopBanner() {
		return hasPack("top");
	}

	public boolean hasBottomBanner() {
		return hasPack("bottom");
	}

	/**
	 * PackDownloadTask writes the filled-in markup into the pack's "ok" file.
	 */
	public String getTopBannerPath() {
		return getPackDirectory("top") + "ok";
	}

	public String getBottomBannerPath() {
		return getPackDirectory("bottom") + "ok";
	}

	boolean downloadFile(String url, File target) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 5 s, so a stalled server fails the download instead of blocking its
			// thread.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// Any status other than 200 returns false before the target file is opened.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;

			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[4096];
			int read;
			// Copies in 4 KB chunks until the stream ends.
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	String readFile(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		byte[] data = new byte[(int) new File(path).length()];
		int total = 0;
		int read;
		// The buffer is sized to the file length. The loop stops when the buffer is full or the
		// stream ends early, and only the bytes read are decoded as UTF-8.
		while (total < data.length && (read = in.read(data, total, data.length - total)) != -1)
			total += read;
		in.close();
		return new String(data, 0, total, "UTF-8");
	}

	private boolean hasPack(String key) {
		// Before any attach there is no files directory to look in, so no pack is reported.
		if (context == null) return false;
		// Only the "ok" file counts. onPackReceived deletes it before a new download starts, so a
		// pack being replaced reads as absent until its download finishes.
		return new File(getPackDirectory(key) + "ok").exists();
	}

	// Ends with a separator, as PackDownloadTask appends file names to it
	private String getPackDirectory(String key) {
		// For example, key "top" gives <files dir>/adlibr/top/.
		return context.getFilesDir().getAbsolutePath() + "/adlibr/" + key + "/";
	}

	// The config cached by an earlier run
	private void loadCache() {
		String cached = context.getSharedPreferences("adlibr", Context.MODE_PRIVATE).getString("sch", "");
		// With nothing cached, lastUpdate stays 0 and networks stays empty.
		if (cached.equals("")) return;
		try {
			JSONObject config = new JSONObject(cached);
			readNetworks(config);
			// Read after the networks, so a cache without "now" still fills the ad map but keeps
			// lastUpdate at 0.
			lastUpdate = config.getLong("now");
		} catch (JSONException e) {
		}
	}

	private void readNetworks(JSONObject config) throws JSONException {
		JSONArray ads = config.getJSONArray("ads");
		// Cleared only after the "ads" array is found, so a config without it keeps the old map.
		networks.clear();
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			// Ids pass through int, as AdRotator posts them, e.g. 3.0 becomes "3".
			int aid = (int) Double.parseDouble(ad.get("aid").toString());
			networks.put(Integer.toString(aid), ad.getString("net"));
		}
	}
}
