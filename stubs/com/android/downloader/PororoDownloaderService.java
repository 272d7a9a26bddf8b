// Stand-in for the app's expansion-file DownloaderService: fetches the main expansion file over HTTP from the URL in the system property expansion.url.
package com.android.downloader;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.c;
import com.google.android.vending.expansion.downloader.l;
import com.google.android.vending.expansion.downloader.n;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PororoDownloaderService implements n {

    private static final String TAG = "PororoDownloaderService";

    /** The setting that names the URL of the expansion file. */
    public static final String URL_PROPERTY = "expansion.url";

    static final int STATE_FETCHING_URL = 2;
    static final int STATE_CONNECTING = 3;
    static final int STATE_DOWNLOADING = 4;
    static final int STATE_COMPLETED = 5;
    static final int STATE_PAUSED_BY_REQUEST = 7;
    static final int STATE_PAUSED_SDCARD_UNAVAILABLE = 14;
    static final int STATE_FAILED_FETCHING_URL = 16;
    static final int STATE_FAILED = 19;

    private static final long PROGRESS_INTERVAL_MS = 500;
    private static final int TIMEOUT_MS = 20000;

    private final Context context;
    private Messenger client;
    private int state = 1;
    private DownloadProgressInfo progress;
    private boolean running;
    private boolean pauseRequested;

    public PororoDownloaderService(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void a(Messenger clientMessenger) {
        client = clientMessenger;
        sendState(state);
        if (progress != null) {
            sendProgress(progress);
        }
    }

    /** setDownloadFlags: this download takes any network, so the flags change nothing. */
    @Override
    public synchronized void a(int flags) {
    }

    @Override
    public synchronized void b_() {
        if (running) {
            pauseRequested = true;
        } else if (state != STATE_COMPLETED) {
            setState(STATE_PAUSED_BY_REQUEST);
        }
    }

    @Override
    public synchronized void c_() {
        pauseRequested = false;
        if (running) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, TAG).start();
    }

    private void download() {
        setState(STATE_FETCHING_URL);
        String url = System.getProperty(URL_PROPERTY);
        if (url == null || url.length() == 0) {
            Log.e(TAG, "no expansion file URL: the setting " + URL_PROPERTY + " is not set");
            finish(STATE_FAILED_FETCHING_URL);
            return;
        }
        File target;
        try {
            target = l.a(context);
        } catch (NameNotFoundException e) {
            finish(STATE_FAILED);
            return;
        }
        if (target.isFile()) {
            finish(STATE_COMPLETED);
            return;
        }
        File part = new File(target.getPath() + ".tmp");
        File dir = target.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            finish(STATE_PAUSED_SDCARD_UNAVAILABLE);
            return;
        }

        setState(STATE_CONNECTING);
        HttpURLConnection connection = null;
        try {
            long done = part.length();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                Log.e(TAG, "HTTP " + code + " from " + url);
                finish(STATE_FAILED);
                return;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : done + length;

            setState(STATE_DOWNLOADING);
            long start = SystemClock.elapsedRealtime();
            long startBytes = done;
            long lastReport = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part, done > 0);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reportProgress(total, done, startBytes, now - start);
                    }
                    synchronized (this) {
                        if (pauseRequested) {
                            pauseRequested = false;
                            running = false;
                            setState(STATE_PAUSED_BY_REQUEST);
                            return;
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total >= 0 && done != total) {
                Log.e(TAG, "expansion file ended after " + done + " of " + total + " bytes");
                finish(STATE_FAILED);
                return;
            }
            if (!part.renameTo(target)) {
                Log.e(TAG, "cannot move " + part + " to " + target);
                finish(STATE_FAILED);
                return;
            }
            reportProgress(done, done, startBytes, SystemClock.elapsedRealtime() - start);
            Log.i(TAG, "expansion file saved to " + target);
            finish(STATE_COMPLETED);
        } catch (IOException e) {
            Log.e(TAG, "download failed", e);
            finish(STATE_FAILED);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportProgress(long total, long done, long startBytes, long elapsedMs) {
        if (total <= 0) {
            return;
        }
        float speed = elapsedMs > 0 ? (float) (done - startBytes) / elapsedMs : 0;
        long remaining = speed > 0 ? (long) ((total - done) / speed) : 0;
        synchronized (this) {
            progress = new DownloadProgressInfo(total, done, remaining, speed);
            sendProgress(progress);
        }
    }

    private synchronized void finish(int finalState) {
        running = false;
        pauseRequested = false;
        setState(finalState);
    }

    private synchronized void setState(int newState) {
        state = newState;
        sendState(newState);
    }

    private void sendState(int newState) {
        if (client == null) {
            return;
        }
        try {
            c.a(client, newState);
        } catch (RemoteException e) {
            client = null;
        }
    }

    private void sendProgress(DownloadProgressInfo info) {
        if (client == null) {
            return;
        }
        try {
            c.a(client, info);
        } catch (RemoteException e) {
            client = null;
        }
    }
}
