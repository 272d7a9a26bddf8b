/*
 * Passes a successful text response (what 2) on to the registry's load callback. Other messages,
 * including start and error notices, are ignored.
 */
package com.misadex.core;

import android.os.Handler;
import android.os.Message;

class LoadHandler extends Handler {
    final AdRegistry cache;

    LoadHandler(final AdRegistry parent) {
        cache = parent;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 2:
            // The cast assumes the request was read as text; a Bitmap result would throw here.
            final String result = (String) msg.obj;
            cache.onLoadResult(result);
            break;
        default:
            break;
        }
    }
}
