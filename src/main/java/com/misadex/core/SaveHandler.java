package com.misadex.core;

import android.os.Handler;
import android.os.Message;

/**
 * Hands a pack response to the registry together with the key fixed at construction.
 */
class SaveHandler extends Handler {
    final AdRegistry cache;
    private final String key;

    SaveHandler(final AdRegistry parent, final String pack) {
        cache = parent;
        key = pack;
    }

    /**
     * Passes a successful response body together with the pack key
     * on to the registry.
     * @param msg Message from the HTTP request.
     */
    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
        // Only what 2 carries a response body; start (0) and error (1) messages are ignored.
        case 2:
            final String result = (String) msg.obj;
            cache.onPackReceived(result, key);
            break;
        default:
            break;
        }
    }
}
