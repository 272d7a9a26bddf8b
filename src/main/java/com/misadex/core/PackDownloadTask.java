package com.misadex.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads every item of one pack into directory; the 'ok' file is created only when every item
 * succeeds.
 */
class PackDownloadTask implements Runnable {
    final AdRegistry cache;
    private final String json;
    private final String directory;
    private int downloaded;

    PackDownloadTask(final AdRegistry parent, final String jsonMap, String dir) {
        cache = parent;
        json = jsonMap;
        directory = dir;
        downloaded = 0;
    }

    /**
     * Download all the ad content and write an 'ok' file to the disk
     * when things went well.
     */
    @Override
    public void run() {
        try {
            final JSONArray contentItems = new JSONArray(json);
            for (int i = 0; i < contentItems.length(); i++) {
                final JSONObject item = (JSONObject) contentItems.get(i);
                final String fileName = (String) item.get("id");
                final String url = (String) item.get("url");

                try {
                    // The id is appended directly to directory, so directory is expected to end
                    // with a separator.
                    final File targetFile = new File(directory + fileName);
                    // An id that resolves outside directory, for example through "..", counts as a
                    // failed item.
                    if (!isInsideDirectory(targetFile)) throw new Exception();
                    if (!cache.downloadFile(url, targetFile)) throw new Exception();
                    downloaded++;
                } catch (final Exception e) {
                    // A failed item leaves the pack incomplete.
                }
            }

            // A single failed or skipped item stops here, so an incomplete pack never gets an 'ok'
            // file.
            if (downloaded != contentItems.length()) return;

            // Write an 'ok' file to the disk. When this exists we'll
            // know that everything is complete and OK.
            final File okFile = new File(directory + "ok");

            String markup = cache.readFile(directory + "m.html");
            // Only names starting with "i" are treated as images; a file "i1.png" replaces
            // "#i1.png#" in the markup.
            final File[] images = new File(directory).listFiles(new PrefixFilter(cache, "i"));

            // Replace the image placeholders in the markup with
            // file:// paths to the downloaded images.
            for (int i = 0; i < images.length; i++) {
                final String path = images[i].getAbsolutePath();
                markup = markup.replace("#" + images[i].getName() + "#", "file://" + path);
            }

            final String appId = cache.getSetting("api");
            // With an empty setting, "#APPID#" stays in the markup.
            if (!appId.equals("")) markup = markup.replace("#APPID#", appId);

            okFile.createNewFile();
            final FileOutputStream stream = new FileOutputStream(okFile);
            stream.write(markup.getBytes());
            stream.close();
        } catch (final Exception e) {
            // Errors are ignored; no complete pack is written.
        }
    }

    private boolean isInsideDirectory(final File target) throws IOException {
        // A trailing separator on the canonical base keeps a sibling such as "/data/packs2" from
        // matching base "/data/packs".
        final String base = new File(directory).getCanonicalPath();
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.getCanonicalPath().startsWith(prefix);
    }
}
