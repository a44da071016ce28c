/*
 * Turns a View click into a call on the nested Listener that also carries the fixed source id, so
 * one Listener can handle clicks from many views.
 */
package jp.co.milarix.backup.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;
    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    @Override
    public void onClick(android.view.View view) {
        mListener._internalCallbackOnClick(mSourceId , view);
    }
    public static interface Listener {
        void _internalCallbackOnClick(int sourceId , android.view.View view);
    }
}
