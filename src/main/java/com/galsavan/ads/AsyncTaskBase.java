/*
 * Generic base for ad-loading tasks: T is the object being laid out, P the request parameters and
 * R what the background load produces. Subclasses implement only the two abstract steps. The
 * framework callbacks are final, so the liveness check on the target cannot be bypassed.
 */
package com.galsavan.ads;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its target weakly. loadAds runs on the worker thread and setupLayout on
 * the UI thread, both with the target, and neither runs once the target is gone.
 */
abstract class AsyncTaskBase<T, P, R> extends AsyncTask<P, Void, R> {

    /** The target. */
    private final WeakReference<T> target;

    /**
     * Instantiates a new async task base.
     *
     * @param target the target
     */
    AsyncTaskBase(final T target) {
        super();
        this.target = new WeakReference<T>(target);
    }

    /**
     * Loads on the worker thread.
     *
     * @param target the target
     * @param params the params
     * @return the result handed to setupLayout
     */
    protected abstract R loadAds(T target, P... params);

    /**
     * Lays out on the UI thread.
     *
     * @param target the target
     * @param result the result of loadAds
     */
    protected abstract void setupLayout(T target, R result);

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected final R doInBackground(final P... params) {
        // Read once into a local, so the target cannot be collected between the null check and the
        // call.
        final T t = target.get();
        if (t == null) {
            // A collected target gives a null result. The weak reference stays cleared, so
            // onPostExecute then finds the target gone too and does nothing.
            return null;
        }
        return loadAds(t, params);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected final void onPostExecute(final R result) {
        final T t = target.get();
        // Checked again because the target may have been collected while loadAds was running.
        if (t != null) {
            setupLayout(t, result);
        }
    }
}
