/*
 * An HttpClient response hook that reads the entity's Content-Encoding and swaps in a GzipEntity
 * when any listed codec is gzip, so later readers get the decompressed stream.
 */
package com.misadex.core;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Wraps a gzip-encoded reply in a GzipEntity, so the task reads it decompressed.
 */
class TaskResponseInterceptor implements HttpResponseInterceptor {
    final HttpRequestTask task;

    TaskResponseInterceptor(HttpRequestTask owner) {
        task = owner;
    }

    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        // Replies without a body pass through untouched.
        if (entity == null) return;
        Header encoding = entity.getContentEncoding();
        if (encoding != null) {
            HeaderElement[] codecs = encoding.getElements();
            for (int i = 0; i < codecs.length; i++) {
                // Matching ignores case and stops at the first gzip element. For example, "GZIP"
                // is wrapped once, while a missing header or one listing only "deflate" leaves the
                // entity raw.
                if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                    response.setEntity(new GzipEntity(entity));
                    return;
                }
            }
        }
    }
}
