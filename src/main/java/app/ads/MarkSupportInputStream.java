/*
 * Wraps a stream in a BufferedInputStream with an 8 KB buffer, which provides mark and reset.
 */
package app.ads;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A network stream with mark/reset, which the image decoder needs to look ahead
 */
public class MarkSupportInputStream extends BufferedInputStream {

	public MarkSupportInputStream(InputStream in) {
		super(in, 8 * 1024);
	}
}
