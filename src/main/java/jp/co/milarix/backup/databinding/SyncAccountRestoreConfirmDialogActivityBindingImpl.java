/*
 * Binds the sync account restore confirmation dialog to its
 * SyncAccountRestoreConfirmDialogActivity and wires two buttons to the activity's restore and
 * no-restore handlers. Only a full rebind updates any views; setting the activity just sets a
 * dirty bit and requests a rebind. Clicks read the activity when they happen and do nothing while
 * it is null.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.R;

public class SyncAccountRestoreConfirmDialogActivityBindingImpl extends SyncAccountRestoreConfirmDialogActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The list has an id but no expression, so it is mapped to slot 3 of the 4-slot bindings
        // array and handed to the parent constructor.
        sViewsWithIds.put(R.id.list, 3);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.Button mboundView1;
    private final android.widget.Button mboundView2;
    // listeners
    private final android.view.View.OnClickListener mCallback225;
    private final android.view.View.OnClickListener mCallback226;

    public SyncAccountRestoreConfirmDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SyncAccountRestoreConfirmDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ListView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback225 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback226 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 replaces the all-ones start value and is the only bit executeBindings
                // tests.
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

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 2 is accepted; any other id returns false and changes nothing.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.dialog.SyncAccountRestoreConfirmDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(jp.co.milarix.backup.ui.dialog.SyncAccountRestoreConfirmDialogActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x1 marks the activity change, but executeBindings tests only 0x2, so
            // setActivity updates no views; clicks still reach the new activity through mActivity.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means bits set during binding survive for the
            // next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.dialog.SyncAccountRestoreConfirmDialogActivity activity = mActivity;
        if ((dirtyFlags & 0x2L) != 0) {

            // mboundView1 gets id 1, which reaches onSyncAccountNoRestoreButtonClick, and
            // mboundView2 gets id 2, which reaches onSyncAccountRestoreButtonClick.
            this.mboundView1.setOnClickListener(mCallback225);
            this.mboundView2.setOnClickListener(mCallback226);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // activity
        jp.co.milarix.backup.ui.dialog.SyncAccountRestoreConfirmDialogActivity activity = mActivity;



        // The switch is keyed on the listener id; an id without a case does nothing.
        switch(sourceId) {
            case 1: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                // activity.onSyncAccountNoRestoreButtonClick()
                if (activityJavaLangObjectNull) {
                    activity.onSyncAccountNoRestoreButtonClick();
                }
                break;
            }
            case 2: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                // activity.onSyncAccountRestoreButtonClick()
                if (activityJavaLangObjectNull) {
                    activity.onSyncAccountRestoreButtonClick();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so field changes never mark this binding dirty.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
