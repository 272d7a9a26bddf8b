package com.misadex.core;

import android.os.Handler;
import android.os.Message;

import java.util.Date;

/**
 * Checks the cache age on any message, whatever its what value.
 */
class ExpiryHandler extends Handler {
    final AdRegistry cache;

    ExpiryHandler(final AdRegistry parent) {
        cache = parent;
    }

    // If it has been more than an hour since the last update, expire the cache.
    @Override
    public void handleMessage(Message msg) {
        final long elapsed = (new Date()).getTime() - cache.getLastUpdate();
        // 1000 * 60 * 60 = 3,600,000 ms; exactly one hour does not expire.
        if (elapsed > 1000 * 60 * 60) cache.expire();
    }
}
