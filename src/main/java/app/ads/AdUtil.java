/*
 * Static helpers for ad display: fetching an image over HTTP, building handler messages, copying
 * proxy settings from AdLog properties into JVM system properties, checking for a content view,
 * decoding base64 images and releasing a view tree's drawables. The methods do not depend on each
 * other or on shared state. The two image helpers catch their failures and return null instead of
 * throwing.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpHost;

public class AdUtil {

	public static Bitmap fetchImage(String imageUrl) {
	    AdLog.log("AdUtil", "Fetch image : " + imageUrl);
	    Bitmap image = null;
	    HttpURLConnection conn = null;
	    InputStream is;
	    try {
	        // A malformed URL is caught below and null is returned; any other failure, or a stream
	        // BitmapFactory cannot decode, likewise leaves image null.
	        URL url = new URL(imageUrl);
	        conn = (HttpURLConnection) url.openConnection();
	        // Only the read is bounded, at 3000 ms; no connect timeout is set here.
	        conn.setReadTimeout(3000);
	        conn.setDoInput(true);
	        conn.connect();
	        is = conn.getInputStream();
	        image = BitmapFactory.decodeStream(new MarkSupportInputStream(is));
	    } catch (MalformedURLException ex) {
	        AdLog.log("AdUtil", "fetchImage passed invalid URL : " + imageUrl);
	    } catch (IOException ex) {
	        AdLog.log("AdUtil", "fetchImage IO exception : " + ex);
	    } catch (Exception ex) {
	        AdLog.log("AdUtil", "fetchImage exception : " + ex);
	    } finally {
	        // conn is null only when the URL or openConnection failed; otherwise the connection is
	        // disconnected on every path, success or failure.
	        if (conn != null) {
	            conn.disconnect();
	        }
	    }
	    return image;
	}

	/**
	 * Returns a handler message
	 */
	public static Message createMessage(int code, Object obj) {
		Message m = new Message();
		m.what = code;
		m.obj = obj;
		return m;
	}

	/**
	 * Returns a handler message, obtained from the handler when one is given
	 */
	public static Message createMessage(Handler handler, int code, Object obj) {
		Message m = null;
		if (handler != null) {
			// obtainMessage takes the message from the handler with its target set to that
			// handler; without a handler the fallback builds a message with no target.
			m = handler.obtainMessage(code, obj);
		} else {
			m = createMessage(code, obj);
		}
		return m;
	}

	/**
	 * Configure proxies
	 * 
	 */
	public static HttpHost configureProxy() {
		HttpHost proxy = null;
		String host = AdLog.getProperty("HTTP_PROXY_HOST");
		String port = AdLog.getProperty("HTTP_PROXY_PORT");
		// Both values must be non-null and non-empty; otherwise all four http and https properties
		// are cleared, so a call without settings undoes an earlier one. The port is parsed base
		// 10 after the properties are set, so a value such as "80a" throws NumberFormatException
		// with the properties already changed.
		if (host != null && port != null && host.length() > 0 && port.length() > 0) {
			System.setProperty("http.proxyHost", host);
			System.setProperty("https.proxyHost", host);
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyPort", port);
			proxy = new HttpHost(host, Integer.parseInt(port, 10));
		} else {
			System.clearProperty("http.proxyHost");
			System.clearProperty("https.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("https.proxyPort");
		}
		return proxy;
	}

	/**
	 * Find out if the view's root holds a content view
	 */
	public static boolean hasContentView(View view) {
		// findViewById returns null when the root has no view with android.R.id.content, and the
		// method then returns false.
		View v = view.getRootView().findViewById(android.R.id.content);
		return (FrameLayout) v != null;
	}

	/**
	 * Decodes a base64 bitmap, or returns null if it cannot be decoded
	 */
	public static Bitmap decodeBase64Bitmap(String bmp64) {
		Bitmap bmp = null;
		try {
			// Input that is not valid base64 makes Base64.decode throw IllegalArgumentException,
			// which the catch absorbs; valid base64 that is not an image makes decodeByteArray
			// return null.
			byte[] bmap = Base64.decode(bmp64, Base64.DEFAULT);
			bmp = BitmapFactory.decodeByteArray(bmap, 0, bmap.length);
		} catch (Exception e) {
			// Bitmap is not base64
			e.getMessage();
		}
		return bmp;
	}

	/**
	 * @param view
	 * 
	 *            Release resources from the view
	 * 
	 *            Recursively walks layout hierachy setting background drawables
	 *            to null, removes child views outside adapter views and clears
	 *            image drawables.
	 * 
	 */
	public static void recycleView(View view) {
		if (view != null) {
			view.setBackgroundDrawable(null);
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup)view;
				// Children are recycled depth first before the group is emptied, so every
				// descendant loses its background and image even though it is then detached.
				for (int i = 0, N = group.getChildCount(); i < N; i ++) {
					recycleView(group.getChildAt(i));
				}
				// AdapterView throws UnsupportedOperationException from removeAllViews, so its
				// children stay attached and are only cleared.
				if (!(view instanceof AdapterView<?>)) {
					group.removeAllViews();
				}
			}
			if (view instanceof ImageView) {
				ImageView imageView = (ImageView)view;
				imageView.setImageDrawable(null);
			}
		}
	}
}
