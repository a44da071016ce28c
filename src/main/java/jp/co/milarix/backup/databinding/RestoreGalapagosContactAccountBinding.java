/*
 * Binds an account-selection layout (a root LinearLayout, one Button and a ListView) to a
 * RestoreGalapagosDataSelectContactAccountActivity. The constructor finds the views, builds a
 * single click callback with id 1 and requests a full rebind. executeBindings attaches the
 * callback to the button only on that full rebind. A button click is routed through
 * _internalCallbackOnClick to finishWithAccount on the activity stored by setActivity. The
 * ListView is only exposed as a public field.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import jp.co.milarix.backup.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataSelectContactAccountActivity;

public class RestoreGalapagosContactAccountBinding extends ViewDataBinding implements OnClickListener.Listener {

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
    private RestoreGalapagosDataSelectContactAccountActivity mActivity;
    /**
     * Bit 0x1 records a new activity and bit 0x2 a full rebind. Starting at -1 sets all bits, and
     * invalidateAll in the constructor then reduces them to 0x2.
     */
    private long mDirtyFlags = -1;
    // listeners
    private final View.OnClickListener mCallback1;

    public RestoreGalapagosContactAccountBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The root is binding index 0 and the button index 1, both found by tag. The ListView is
        // index 2, found through the R.id.list entry registered above.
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
                // Assigning rather than OR-ing discards any earlier bits; the full-rebind bit
                // alone is enough, because it is the only one executeBindings acts on.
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

    public void setActivity(RestoreGalapagosDataSelectContactAccountActivity Activity) {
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
            // Taking and zeroing the flags inside the lock means a setActivity call racing with
            // this pass sets its bit for a later pass rather than being wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final RestoreGalapagosDataSelectContactAccountActivity Activity = mActivity;

        // An activity-only change does not reattach the listener, since the click callback looks
        // up mActivity when it fires.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView1.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        RestoreGalapagosDataSelectContactAccountActivity Activity = mActivity;
        // activity != null
        boolean ActivityJavaLangObjectNull = false;



        // sourceId is not checked because this binding creates only one callback; with no activity
        // stored the click does nothing.
        ActivityJavaLangObjectNull = (Activity) != (null);
        if (ActivityJavaLangObjectNull) {


            Activity.finishWithAccount();
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 2 is the same id setActivity passes to notifyPropertyChanged; any other id returns
        // false and leaves the binding unchanged.
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((RestoreGalapagosDataSelectContactAccountActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
