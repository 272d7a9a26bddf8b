/*
 * Records once that the SDK has run in this app, using a marker file in the app's data directory,
 * and sends a download check to the server. On first run it creates the file, writes "True" and
 * sends. If a later run finds a line reading "False", it rewrites the file to "True" and sends
 * again. The listed test media types skip all of this. File and network work happen on this
 * thread.
 */
package com.galsavan.ads;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * The Class DownloadCheckThread.
 */
class DownloadCheckThread extends Thread {
    
    /** The m_ad view. */
    final AdView m_adView;

    /**
     * Instantiates a new download check thread.
     *
     * @param adview the adview
     */
    DownloadCheckThread(final AdView adview) {
        super();
        m_adView = adview;
    }

    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        // The marker file and its folder are both built from the application's dataDir.
        File file = new File(m_adView.getContext().getApplicationContext()
                        .getApplicationInfo().dataDir + "/galsavan/DownloadCheck.txt");
        File dir = new File(m_adView.getContext().getApplicationContext()
                        .getApplicationInfo().dataDir + "/galsavan/");

        // Three test media types are compared ignoring case, and the fourth is compared exactly.
        if (!m_adView.mediaType.equalsIgnoreCase("GALSAVAN")
                && !m_adView.mediaType.equalsIgnoreCase("GALSAVAN-3DTEST")
                && !m_adView.mediaType.equalsIgnoreCase("GALSAVAN-RICHADTEST")) {
            if (!m_adView.mediaType.equals("GALSAVAN-VIDEOTEST")) {
                try {
                    if (!dir.isDirectory()) {
                        // mkdir creates one level only, which is enough because dataDir already
                        // exists for an installed app.
                        dir.mkdir();
                    }
                    if (!file.exists()) {

                        file.createNewFile();
                        // "True" is written before the server call, so if the send fails the file
                        // already says True and no later run sends again.
                        FileWriter filewrite = new FileWriter(file);
                        BufferedWriter bufwrite = new BufferedWriter(filewrite);
                        bufwrite.write("True");
                        bufwrite.close();
                        filewrite.close();
                        AdUtils.sendDownloadCheck(AdView.appId,
                                AdView.appVersion, m_adView.mediaType);
                        Log.i("Galsavan Ads", "Download Check success");
                    } else {
                        FileReader fileread = new FileReader(file);
                        BufferedReader bufread = new BufferedReader(fileread,
                                4096);
                        String str = null;
                        // Every line equal to "False" triggers a rewrite and a send; any other
                        // content, including "True", does nothing.
                        while ((str = bufread.readLine()) != null) {
                            if (str.equals("False")) {
                                FileWriter filewrite = new FileWriter(file);
                                BufferedWriter bufwrite = new BufferedWriter(
                                        filewrite);
                                bufwrite.write("True");
                                bufwrite.close();
                                filewrite.close();
                                AdUtils.sendDownloadCheck(AdView.appId,
                                        AdView.appVersion,
                                        m_adView.mediaType);
                                Log.i("Galsavan Ads", "Download Check success");
                            }
                        }
                        bufread.close();
                        fileread.close();
                    }
                } catch (Exception e) {

                    // File or send errors are only logged, and the thread ends.
                    Log.i("Galsavan Ads", "Check failed to download");
                }
            }
        }
    }
}
