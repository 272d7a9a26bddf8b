/*
 * StateReceiver calls onStateChanged with true for its on broadcast and false for its off one.
 */
package app.ads.state;

/**
 * Told of a change of a two-way state (battery not low, screen on, ad in the foreground)
 */
public interface StateListener {

	void onStateChanged(boolean state);
}
