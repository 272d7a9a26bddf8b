/*
 * Gathers the SDK's static network helpers and one set of request parameters. Every request goes
 * through open, a GET with 10-second connect and read timeouts that throws for any status other
 * than 200; send, downloadFile and the image loader build on it. The report methods append
 * URL-encoded query parameters to serverUrl or to a given base URL, so serverHost and serverPort
 * must be set before they run. Only setParams writes the private instance fields, and it keeps
 * them non-null.
 */
package com.galsavan.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Helpers and server reports of the SDK. An instance holds the request parameters of the ad view
 * (AdView.adParams), which the click reports send along.
 */
class AdUtils {

    /** The impression report URL. AdConfig builds it for every request. */
    static String impressUrl;

    /** The 3-D module type, "" until the module check has run. */
    static String moduleType = "";

    /** Whether the module check has run. */
    static boolean moduleChecked = false;

    /**
     * Host and port of the ad server, the reports' server as well. AdConfig sets them from the
     * host and port of each request; these are the same defaults AdLoadTask gives.
     */
    static String serverHost = "ad.galsavan.co.kr";
    static String serverPort = "11000";

    /**
     * Each field starts as "" and setParams replaces null with "", so the getters never return
     * null.
     */
    private String adType = "";
    private String mediaType = "";
    private String appKey = "";
    private String clientId = "";
    private String adTag = "";
    private String appId = "";
    private String appVersion = "";
    private String adId = "";
    private String zoneId = "";
    private String sdkVersion = "";
    private String platform = "";
    private String sourceKey = "";
    private String language = "";

    /**
     * Sets the request parameters, each null as "".
     */
    void setParams(String adType, String mediaType, String appKey, String clientId,
            String adTag, String appId, String appVersion, String adId, String zoneId,
            String sdkVersion, String platform, String sourceKey, String osVersion,
            String language) {
        this.adType = normalize(adType);
        this.mediaType = normalize(mediaType);
        this.appKey = normalize(appKey);
        this.clientId = normalize(clientId);
        this.adTag = normalize(adTag);
        this.appId = normalize(appId);
        this.appVersion = normalize(appVersion);
        this.adId = normalize(adId);
        this.zoneId = normalize(zoneId);
        this.sdkVersion = normalize(sdkVersion);
        this.platform = normalize(platform);
        this.sourceKey = normalize(sourceKey);
        this.language = normalize(language);
    }

    String getAdType() { return adType; }
    String getMediaType() { return mediaType; }
    String getAppKey() { return appKey; }
    String getClientId() { return clientId; }
    String getAdTag() { return adTag; }
    String getAppId() { return appId; }
    String getAppVersion() { return appVersion; }
    String getAdId() { return adId; }
    String getZoneId() { return zoneId; }
    String getSdkVersion() { return sdkVersion; }
    String getPlatform() { return platform; }
    String getSourceKey() { return sourceKey; }
    String getLanguage() { return language; }

    /**
     * Gives "" for null.
     */
    static String normalize(final String s) {
        return (s == null) ? "" : s;
    }

    /**
     * URL-decodes as UTF-8. A string that does not decode is returned as it is.
     */
    static String decodeUrl(final String s) {
        try {
            // A malformed escape such as "%zz" makes URLDecoder throw, and so does null, so both
            // come back unchanged; "a+b%20c" decodes to "a b c".
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * URL-encodes as UTF-8.
     */
    static String encodeUrl(final String s) {
        try {
            // null encodes as "". Spaces become + and reserved characters are percent-escaped, so
            // "a b&c" gives "a+b%26c" and the value cannot end a query parameter early.
            return URLEncoder.encode(normalize(s), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Converts dp to pixels, rounded to the nearest.
     */
    static int dpToPx(final Context context, final int dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
        // 1.5 is 4.5, plus 0.5 gives 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The "coververtical" transition: the view slides up from the given distance below, in 500 ms.
     */
    static void slideUp(final View view, final int distance) {
        // The Y offset runs from distance down to 0, so the view starts that many pixels below its
        // place and ends in it.
        final TranslateAnimation anim = new TranslateAnimation(0, 0, distance, 0);
        anim.setDuration(500);
        view.startAnimation(anim);
    }

    /**
     * "http://host:port" of the ad server. The "adserver" setting, when present, replaces the
     * host and port.
     */
    static String serverUrl() {
        // System.getProperty reads a JVM system property. Written as "host:port", its value goes
        // straight after the scheme, so it must not carry a scheme itself.
        String server = System.getProperty("adserver");
        if (server == null) {
            // Without the property, the result is the scheme, serverHost, a colon and serverPort,
            // for example port 11000 when nothing has changed it.
            server = serverHost + ":" + serverPort;
        }
        return "http://" + server;
    }

    /**
     * Opens a GET to the URL and gives the connection once the answer is 200.
     */
    static HttpURLConnection open(final String url) throws IOException {
        final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // getResponseCode sends the request and waits for the status, so a slow or unreachable
        // server throws an IOException here once the timeouts pass, before the status is checked.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
        }
        return conn;
    }

    /**
     * Sends a report and reads away the answer. Failures are only logged.
     */
    static boolean send(final String url) {
        try {
            final HttpURLConnection conn = open(url);
            final InputStream in = conn.getInputStream();
            // The body is read to its end and dropped. The result is true only if the whole read
            // succeeds, so a body cut short counts as a failed report.
            while (in.read() != -1) {
            }
            in.close();
            conn.disconnect();
            return true;
        } catch (Exception e) {
            Log.i("Galsavan Ads", "Report failed: " + url);
            return false;
        }
    }

    /**
     * Saves the file at url as dir/fileName.
     */
    static void downloadFile(final String url, final String fileName, final String dir)
            throws IOException {
        final File folder = new File(dir);
        // If the folder still does not exist afterwards, FileOutputStream throws
        // FileNotFoundException, which reaches the caller.
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        final HttpURLConnection conn = open(url);
        final InputStream in = conn.getInputStream();
        // An existing file of that name is overwritten from its start.
        final OutputStream out = new FileOutputStream(new File(folder, fileName));
        try {
            final byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            // The output is closed before the input and the connection, whether the copy finished
            // or threw; any exception still reaches the caller.
            out.close();
            in.close();
            conn.disconnect();
        }
    }

    /**
     * Reports that an ad was loaded. It is called on the UI thread, so it is sent from its own
     * thread.
     */
    static void sendReport(final String os, final String campaignId, final String extra,
            final String sessionId) {
        // Each value is encoded on its own, so a null argument is sent as an empty parameter; a
        // null extra gives "&extra=&sessionId=".
        new ReportThread(serverUrl() + "/galsavan/report?os=" + encodeUrl(os)
                + "&campaignId=" + encodeUrl(campaignId) + "&extra=" + encodeUrl(extra)
                + "&sessionId=" + encodeUrl(sessionId)).start();
    }

    /**
     * Reports the app's first run with the SDK.
     */
    static void sendDownloadCheck(final String appId, final String appVersion,
            final String mediaType) {
        // Runs on the calling thread and blocks it while the request is under way.
        send(serverUrl() + "/galsavan/downloadCheck?appId=" + encodeUrl(appId)
                + "&appVersion=" + encodeUrl(appVersion) + "&mediaType=" + encodeUrl(mediaType));
    }

    /**
     * Reports that an ad stayed in sight for the whole check.
     */
    static void sendImpression(final String url, final String adStatus, final String adId,
            final String sdkVersion, final String os, final String mediaType,
            final String sourceKey, final String appId, final String appVersion,
            final String campaignId) {
        // The given URL is used as the base with '?' appended, so it must not already hold a query
        // string. Every value is encoded, with null sent as empty.
        send(url + "?adStatus=" + encodeUrl(adStatus) + "&adId=" + encodeUrl(adId)
                + "&sdkVersion=" + encodeUrl(sdkVersion) + "&os=" + encodeUrl(os)
                + "&mediaType=" + encodeUrl(mediaType) + "&sourceKey=" + encodeUrl(sourceKey)
                + "&appId=" + encodeUrl(appId) + "&appVersion=" + encodeUrl(appVersion)
                + "&campaignId=" + encodeUrl(campaignId));
    }
}
