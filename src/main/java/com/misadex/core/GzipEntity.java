/*
 * Wraps an HTTP entity so that reading its content decompresses a GZIP body on the fly.
 */
package com.misadex.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

class GzipEntity extends HttpEntityWrapper {
    public GzipEntity(HttpEntity wrapped) {
        super(wrapped);
    }

    @Override public InputStream getContent() throws IOException {
        return new GZIPInputStream(wrappedEntity.getContent());
    }

    /**
     * The wrapped entity's length counts compressed bytes, so the decompressed length is reported
     * as unknown (-1).
     */
    @Override public long getContentLength() { return -1; }
}
