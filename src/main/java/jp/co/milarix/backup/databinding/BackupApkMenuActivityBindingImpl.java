/*
 * Connects the APK backup menu layout to its activity through two click callbacks that look up the
 * activity when a click happens. The constructor maps four view slots, keeps the root, a row and a
 * button, and creates one callback for each clickable view with source ids 1 and 2.
 * executeBindings installs the callbacks only when the catch-all bit 0x2 is set, because they
 * never change. Each click reaches _internalCallbackOnClick, which reads mActivity at that moment
 * and calls the matching activity method if an activity is set.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import jp.co.milarix.backup.R;

public class BackupApkMenuActivityBindingImpl extends BackupApkMenuActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The item-names text is found by id into slot 3, which goes to the superclass.
        sViewsWithIds.put(R.id.txt_item_names, 3);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.RelativeLayout mboundView1;
    /**
     * Button in slot 2; its clicks arrive with source id 2.
     */
    private final android.widget.Button mboundView2;
    // listeners
    private final android.view.View.OnClickListener mCallback61;
    /**
     * The row callback uses source id 1, and mCallback61 for the button uses source id 2.
     */
    private final android.view.View.OnClickListener mCallback60;

    public BackupApkMenuActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Four slots: root, row, button and the item-names text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private BackupApkMenuActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback61 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback60 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only this bit matters to executeBindings. The 0x1 bit that setActivity sets
                // never rewires anything.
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
        // Variable id 2 is the activity. Any other id is reported as not set.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.activities.BackupApkMenuActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(jp.co.milarix.backup.ui.activities.BackupApkMenuActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // For example, after setActivity alone the flags are 0x1, and 0x1 & 0x2 is 0, so the
        // listeners are left as they are. The new activity still takes effect because the
        // callbacks read mActivity on each click.
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView1.setOnClickListener(mCallback60);
            this.mboundView2.setOnClickListener(mCallback61);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source id 2 starts the backup and source id 1 handles the row. Any other id falls
        // through with no effect.
        if (sourceId == 2) {
            // localize variables for thread safety
            // activity
            jp.co.milarix.backup.ui.activities.BackupApkMenuActivity activity = mActivity;
            // A click that arrives before an activity is set is ignored.
            if (activity != null) {
                activity.onClickStartBackup();
            }
        }
        else if (sourceId == 1) {
            // activity
            jp.co.milarix.backup.ui.activities.BackupApkMenuActivity activity1 = mActivity;
            // Same null guard for the row click, using its own local copy of the activity.
            if (activity1 != null) {
                activity1.onClickApkBackupRow();
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): null
    flag mapping end*/
}
