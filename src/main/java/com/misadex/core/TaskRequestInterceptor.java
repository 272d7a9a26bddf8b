/*
 * An HttpClient request hook that adds "Accept-Encoding: gzip" to outgoing requests.
 */
package com.misadex.core;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Asks the server for a gzipped reply; TaskResponseInterceptor unpacks it.
 */
class TaskRequestInterceptor implements HttpRequestInterceptor {
    final HttpRequestTask task;

    TaskRequestInterceptor(HttpRequestTask owner) {
        task = owner;
    }

    public void process(HttpRequest request, HttpContext context) {
        // An Accept-Encoding the caller already set is left as it is, so no second header is sent.
        if (!request.containsHeader("Accept-Encoding")) {
            request.addHeader("Accept-Encoding", "gzip");
        }
    }
}
