/*
 * Binds a calendar-selection layout (a root LinearLayout, one Button and a ListView) to a
 * RestoreGalapagosDataSelectCalendarActivity. The constructor finds the three views, creates one
 * click callback and marks the whole binding dirty. The data-binding framework then calls
 * executeBindings, which attaches that callback to the button. A click arrives in
 * _internalCallbackOnClick, which calls finishWithSelection on whichever activity setActivity last
 * stored. The ListView is exposed as a public field and receives no bound values here.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataSelectCalendarActivity;

public class RestoreGalapagosCalendarBinding extends ViewDataBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.list, 2);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.Button mboundView1;
    public final android.widget.ListView list;
    // variables
    private RestoreGalapagosDataSelectCalendarActivity mActivity;
    /**
     * Bit 0x1 marks a new activity and bit 0x2 a full rebind. The initial -1 sets every bit until
     * the constructor's invalidateAll narrows it to 0x2.
     */
    private long mDirtyFlags = -1;
    // listeners
    private final View.OnClickListener mCallback1;

    public RestoreGalapagosCalendarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Three views are expected: the root at index 0, the tagged button at 1, and the ListView
        // at 2 through the id mapping above.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.list = (android.widget.ListView) bindings[2];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
                // Only the full-rebind bit is set, and it is the one bit executeBindings checks
                // before attaching the click listener.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setActivity(RestoreGalapagosDataSelectCalendarActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the same lock the setters use. A setter that runs
            // during this pass therefore leaves its bit for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final RestoreGalapagosDataSelectCalendarActivity Activity = mActivity;

        // A change of activity alone (bit 0x1) attaches nothing, because the callback reads
        // mActivity only when the button is clicked.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView1.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        RestoreGalapagosDataSelectCalendarActivity Activity = mActivity;
        // activity != null
        boolean ActivityJavaLangObjectNull = false;



        // The activity is read at click time, so a later setActivity takes effect without a
        // rebind, and a click with no activity set is ignored.
        ActivityJavaLangObjectNull = (Activity) != (null);
        if (ActivityJavaLangObjectNull) {


            Activity.finishWithSelection();
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((RestoreGalapagosDataSelectCalendarActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
