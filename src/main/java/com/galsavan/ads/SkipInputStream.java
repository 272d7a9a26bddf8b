/*
 * Wraps a stream given to BitmapFactory so that skip keeps going until n bytes are passed or the
 * stream ends. When the underlying skip returns 0, it reads one byte to tell a stall from the end
 * of the stream.
 */
package com.galsavan.ads;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Class SkipInputStream.
 */
class SkipInputStream extends FilterInputStream {

    /**
     * Instantiates a new skip input stream.
     *
     * @param inputstream the inputstream
     */
    public SkipInputStream(final InputStream inputstream) {
        super(inputstream);
    }

    /* (non-Javadoc)
     * @see java.io.FilterInputStream#skip(long)
     */
    @Override
    public long skip(final long n) throws IOException {
        long total = 0;

        while (total < n) {
            final long res = in.skip(n - total);

            if (res == 0) {
                // A byte read counts as one skipped; at end of stream the partial total is
                // returned, for example 3 for skip(10).
                if (read() < 0) {
                    break;
                } else {
                    total++;
                }
            } else {
                total += res;
            }
        }
        return total;
    }
}
