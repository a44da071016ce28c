/*
 * Callback with one no-argument method signalling that some work has finished.
 */
package net.talterel.sdk.listener;

public interface CompletionListener {
    public void onComplete();
}
