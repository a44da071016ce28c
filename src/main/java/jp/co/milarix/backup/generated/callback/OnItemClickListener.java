/*
 * Forwards AdapterView item clicks to the nested Listener, adding the source id fixed at
 * construction, so one receiver can handle several lists.
 */
package jp.co.milarix.backup.generated.callback;

public final class OnItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final Listener mListener;
    final int mSourceId;
    public OnItemClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    @Override
    public void onItemClick(android.widget.AdapterView parent, android.view.View view, int position, long id) {
        // position is the item's index in the adapter and id is that item's row id.
        mListener._internalCallbackOnItemClick(mSourceId , parent, view, position, id);
    }
    public static interface Listener {
        void _internalCallbackOnItemClick(int sourceId , android.widget.AdapterView parent, android.view.View view, int position, long id);
    }
}
