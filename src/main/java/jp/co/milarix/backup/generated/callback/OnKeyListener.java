/*
 * Forwards key events from a View to the nested Listener with the fixed source id.
 */
package jp.co.milarix.backup.generated.callback;

public final class OnKeyListener implements android.view.View.OnKeyListener {
    final Listener mListener;
    final int mSourceId;
    public OnKeyListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    @Override
    public boolean onKey(android.view.View view, int keyCode, android.view.KeyEvent event) {
        // The Listener's result is returned to Android, where true marks the key event as
        // consumed.
        return mListener._internalCallbackOnKey(mSourceId , view, keyCode, event);
    }
    public static interface Listener {
        boolean _internalCallbackOnKey(int sourceId , android.view.View view, int keyCode, android.view.KeyEvent event);
    }
}
