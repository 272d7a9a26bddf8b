/*
 * Wraps an HTTP entity so that its content is read through a GZIP decompressor, in the same way as
 * GzipEntity.
 */
package com.misadex.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * GZIP stream handling abstraction class.
 */
class GzipStreamEntity extends HttpEntityWrapper {
    public GzipStreamEntity(HttpEntity wrapped) {
        super(wrapped);
    }

    @Override public InputStream getContent() throws IOException {
        return new GZIPInputStream(wrappedEntity.getContent());
    }

    /**
     * Returns -1 because the length after decompression cannot be known from the compressed
     * entity.
     */
    @Override public long getContentLength() { return -1; }
}
