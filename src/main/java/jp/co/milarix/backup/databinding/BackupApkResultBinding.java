/*
 * Binds a layout holding a list and one button to a BackupApkResultActivity, so that tapping the
 * button closes that activity. The constructor collects the views and requests a first rebind.
 * setActivity stores the activity and raises a dirty bit. executeBindings attaches the click
 * listener only on a full rebind. A tap reaches _internalCallbackOnClick, which reads the activity
 * at the moment of the tap, so an activity set later still takes effect without another rebind.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupApkResultActivity;

public class BackupApkResultBinding extends android.databinding.ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the list's resource id to slot 2 of the array that mapBindings fills. That view is
     * found by id, which is why it is the only view here whose tag is not cleared.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        sViewsWithIds.put(R.id.list, 2);
    }
    // views
    public final android.widget.ListView listView;
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.Button button;
    // variables
    private BackupApkResultActivity activity;

    public BackupApkResultBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 3 is the number of slots: slot 0 is the root layout, 1 the button and 2 the list.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.listView = (android.widget.ListView) bindings[2];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.button = (android.widget.Button) bindings[1];
        this.button.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones starting value of mDirtyFlags with the full-rebind bit 0x2, so the
        // first executeBindings attaches the listener.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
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

    public void setActivity(BackupApkResultActivity activity) {
        this.activity = activity;
        synchronized(this) {
            // Bit 0x1 alone makes executeBindings do no view work, because no view is bound to the
            // activity; the listener looks the activity up on each tap.
            mDirtyFlags |= 0x1L;
        }
        // 2 is the same variable id that setVariable routes to this setter.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The flags are read and cleared under the lock, so a setter on another thread that
            // runs during this pass sets its bit for the next pass instead of losing it.
            mDirtyFlags = 0;
        }
        BackupApkResultActivity activity = this.activity;

        if ((dirtyFlags & 0x2L) != 0) {
            this.button.setOnClickListener(mCallback1);
        }
    }

    // --------------------
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // activity
        BackupApkResultActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // activity != null



        activityJavaLangObjectNull = (activity) != (null);
        // A tap before setActivity, or after the activity was set to null, does nothing.
        if (activityJavaLangObjectNull) {



            activity.closeActivity();
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // --------------------
    // Listeners
    private final android.view.View.OnClickListener mCallback1;
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): invalidateAll
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            // The cast throws ClassCastException for an object of another type; null passes and
            // clears the activity.
            setActivity((BackupApkResultActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
