/*
 * Compresses a string to an in-memory GZIP byte array. The string is encoded with the platform
 * default charset, written through a buffer into the GZIP stream, and the finished bytes are
 * returned.
 */
package com.misadex.core;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipCompressor {
    public byte[] compress(final String content) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final GZIPOutputStream zipStream = new GZIPOutputStream(out);
        final BufferedOutputStream bufferedStream = new BufferedOutputStream(zipStream);
        final byte[] data = content.getBytes();
        bufferedStream.write(data);
        // Closing the buffered stream also closes the GZIP stream, which flushes its data and
        // writes the GZIP trailer; reading the bytes before this would give truncated output.
        bufferedStream.close();
        out.close();
        return out.toByteArray();
    }
}
