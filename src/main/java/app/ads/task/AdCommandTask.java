/*
 * Sends one command to the server's command path as a cmd parameter, through AdRequest.send
 * without waiting for an answer; the one-argument constructor sends the location consent
 * withdrawal.
 */
package app.ads.task;

import android.view.View;

import app.ads.AdRequest;

/**
 * Sends one command to the ad server in the background
 */
public class AdCommandTask {

	/** Withdraws the user's consent to the use of location (long press on the banner) */
	public static final String LOCATION_CONSENT_WITHDRAW = "location-consent-withdraw";

	private final View owner;
	private final String command;

	public AdCommandTask(View owner) {
		this(owner, LOCATION_CONSENT_WITHDRAW);
	}

	public AdCommandTask(View owner, String command) {
		this.owner = owner;
		this.command = command;
	}

	/**
	 * Starts sending, and returns true: the command is on its way
	 */
	public boolean execute() {
		// The command is URL-encoded and appended after the app parameter. For example, the
		// default constructor ends the URL with the app parameter followed by
		// "&cmd=location-consent-withdraw". The true result says nothing about delivery.
		AdRequest.send(AdRequest.url(owner.getContext(), "/flip/command") + "&cmd=" + AdRequest.encode(command));
		return true;
	}
}
