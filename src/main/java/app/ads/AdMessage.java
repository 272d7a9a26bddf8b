/*
 * Parses a server answer as java.util.Properties text into an immutable wrapper whose getters each
 * read one key. A missing key gives null, except placement and creative, which default to "".
 */
package app.ads;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * One ad as the server sends it, in "key=value" lines:
 * type (IMAGE or MRAID), placement (inline for a banner), image (URL of an image ad's picture),
 * creative (URL of an MRAID ad's page), click (landing page), report (click report URL),
 * command (click command).
 */
public class AdMessage {

	private final Properties fields;

	private AdMessage(Properties fields) {
		this.fields = fields;
	}

	/**
	 * Returns the ad, or null when the answer is missing or names no type.
	 */
	public static AdMessage parse(String answer) {
		if (answer == null)
			return null;
		Properties fields = new Properties();
		try {
			// Properties.load accepts "=" or ":" as separators and "#" comment lines. An
			// IOException yields null, the same result as a missing answer.
			fields.load(new StringReader(answer));
		} catch (IOException e) {
			return null;
		}
		// An empty type counts as no type. For example, an answer of just "type=" yields null, so
		// callers never get a message whose type is empty.
		if (fields.getProperty("type", "").length() == 0)
			return null;
		return new AdMessage(fields);
	}

	public String getAdType() {
		return fields.getProperty("type");
	}

	public String getPlacement() {
		return fields.getProperty("placement", "");
	}

	public String getImageUrl() {
		return fields.getProperty("image");
	}

	/**
	 * Returns "" rather than null, so AdView.load can test the length without a null check.
	 */
	public String getCreativeUrl() {
		return fields.getProperty("creative", "");
	}

	public String getClickUrl() {
		return fields.getProperty("click");
	}

	public String getReportUrl() {
		return fields.getProperty("report");
	}

	public String getClickCommand() {
		return fields.getProperty("command");
	}
}
