/*
 * Adapts Android's RadioGroup check-change callback to the nested Listener, adding the source id
 * given at construction so one receiver can tell many groups apart.
 */
package jp.co.milarix.backup.generated.callback;

public final class OnCheckedChangeListener1 implements android.widget.RadioGroup.OnCheckedChangeListener {
    final Listener mListener;
    final int mSourceId;
    public OnCheckedChangeListener1(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    @Override
    public void onCheckedChanged(android.widget.RadioGroup group, int checkedId) {
        // checkedId is the id of the newly checked button, or -1 when the group's selection was
        // cleared.
        mListener._internalCallbackOnCheckedChanged1(mSourceId , group, checkedId);
    }
    public static interface Listener {
        void _internalCallbackOnCheckedChanged1(int sourceId , android.widget.RadioGroup group, int checkedId);
    }
}
