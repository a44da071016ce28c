/*
 * Binds the delete_backup_data_activity layout to a DeleteBackupDataActivity through three click
 * targets: a text view in slot 1 and buttons in slots 2 and 3. Unlike the APK menu binding, the
 * delete-all-except-latest row and check box are found by id only and get no listener here, so a
 * tap on the text view is what reaches onClickDeleteAllExceptLatestRow. invalidateAll in the
 * constructor sets the full-rebind bit so the first executeBindings attaches the listeners, and
 * each listener reads mActivity when clicked.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.DeleteBackupDataActivity;

public class DeleteBackupDataActivityBindingImpl extends DeleteBackupDataActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Row, check box and list are id-mapped into slots 4 to 6, after the tagged views 0 to 3;
        // their tags are not cleared.
        sViewsWithIds.put(R.id.ll_delete_all_except_latest, 4);
        sViewsWithIds.put(R.id.chk_delete_all_except_latest, 5);
        sViewsWithIds.put(R.id.lv_delete, 6);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.TextView mboundView1;
    private final android.widget.Button mboundView2;
    private final android.widget.Button mboundView3;
    // listeners
    private final android.view.View.OnClickListener mCallback263;
    private final android.view.View.OnClickListener mCallback261;
    private final android.view.View.OnClickListener mCallback262;

    public DeleteBackupDataActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Seven slots: tagged views 0 to 3 plus id-mapped views 4 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private DeleteBackupDataActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Check box from slot 5, row from slot 4, list from slot 6; these indices must match
        // sViewsWithIds.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ListView) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        // Lets the binding be found again from the root view.
        setRootTag(root);
        // listeners
        mCallback263 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback261 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback262 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces pending bits with the full-rebind bit.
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
        // Variable id 2 is the activity; any other id returns false.
        if (2 == variableId) {
            setActivity((DeleteBackupDataActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(DeleteBackupDataActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Sets only bit 0x1, which executeBindings does not test, so listeners stay as they
            // are and use the new activity on the next click.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Read and reset under the lock so bits set while binding survive to the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DeleteBackupDataActivity activity = mActivity;
        if ((dirtyFlags & 0x2L) != 0) {

            // Only the three tagged views get listeners; e.g. a click on mboundView1 arrives as
            // sourceId 1.
            this.mboundView1.setOnClickListener(mCallback261);
            this.mboundView2.setOnClickListener(mCallback262);
            this.mboundView3.setOnClickListener(mCallback263);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case null-checks a local copy of mActivity, so clicks before setActivity are
        // dropped; an unknown sourceId is ignored.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                DeleteBackupDataActivity activity = mActivity;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickDeleteAllExceptLatestRow();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                DeleteBackupDataActivity activity = mActivity;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickScanAllFoldersAgain();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // activity
                DeleteBackupDataActivity activity = mActivity;
                // activity != null
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickDelete();
                }
                break;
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
