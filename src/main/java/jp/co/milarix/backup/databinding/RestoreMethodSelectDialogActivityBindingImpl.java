/*
 * Wires the dialog's clickable views to methods of its activity. The binding keeps no view state
 * beyond click listeners: setActivity only stores the activity and flags it, and executeBindings
 * attaches five listeners on a full rebind. Each listener carries a source id, and
 * _internalCallbackOnClick reads mActivity at click time and dispatches that id to one activity
 * method, doing nothing if no activity is set. The two checkboxes are located by resource id
 * rather than by tag and get no listener from this class.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

import jp.co.milarix.backup.ui.dialog.RestoreMethodSelectDialogActivity;

public class RestoreMethodSelectDialogActivityBindingImpl extends RestoreMethodSelectDialogActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with an id but no binding expression are mapped by id into the extra slots:
        // chk_sync_data_restore into 6 and chk_original_data_delete into 7.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(jp.co.milarix.backup.R.id.chk_sync_data_restore, 6);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.chk_original_data_delete, 7);
    }
    /**
     * Bits: 0x1 means the activity was set and 0x2 a full rebind. The constructor's invalidateAll
     * replaces this starting value with 0x2.
     */
    private long mDirtyFlags = -1L;
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.ImageView mboundView1;
    private final android.widget.Button mboundView4;
    private final android.widget.Button mboundView5;

    public RestoreMethodSelectDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Eight slots: 0 to 5 come from tags in the layout, and 6 and 7 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private RestoreMethodSelectDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from parameter order: slot 7 is chkOriginalDataDelete, 6 is
        // chkSyncDataRestore, 3 is rowOriginalDataDelete and 2 is rowSyncDataRestore.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[7]
            , (android.widget.CheckBox) bindings[6]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView4 = (android.widget.Button) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.Button) bindings[5];
        this.mboundView5.setTag(null);
        // Only tag-mapped views have their tags cleared; the two checkboxes, found by id, are left
        // as they are.
        this.rowOriginalDataDelete.setTag(null);
        this.rowSyncDataRestore.setTag(null);
        setRootTag(root);
        // listeners
        mCallback227 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback228 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback230 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        mCallback231 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 5);
        mCallback229 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        invalidateAll();
    }

    @Override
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

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 2 is the id setActivity sends to notifyPropertyChanged; every other id is rejected with
        // false.
        if (2 == variableId) {
            setActivity((RestoreMethodSelectDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(RestoreMethodSelectDialogActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Setting the activity never alters views, so this bit on its own causes a pass that
            // changes nothing, since 0x1 & 0x2 is zero.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so nothing can change through this path.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock lets a setter that runs meanwhile
            // schedule its own later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // activity
        RestoreMethodSelectDialogActivity activity = mActivity;



        // Listeners are attached only on a full rebind; they reach the activity through mActivity
        // at click time, so a later setActivity needs no rebind to take effect.
        if ((dirtyFlags & 0x2L) != 0) {

            // Mapping: image view slot 1 goes to help, row slot 2 to sync data restore, row slot 3
            // to original data delete, button slot 4 to decision and button slot 5 to close.
            this.mboundView1.setOnClickListener(mCallback227);
            this.mboundView4.setOnClickListener(mCallback230);
            this.mboundView5.setOnClickListener(mCallback231);
            this.rowOriginalDataDelete.setOnClickListener(mCallback229);
            this.rowSyncDataRestore.setOnClickListener(mCallback228);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // activity
        RestoreMethodSelectDialogActivity activity = mActivity;


        switch(sourceId) {
            case 1: {

                // A null activity means the click is ignored; the same check repeats in each case.
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    // activity.onClickHelp()
                    activity.onClickHelp();
                }
                break;
            }
            case 2: {

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    // activity.onClickSyncDataRestore()
                    activity.onClickSyncDataRestore();
                }
                break;
            }
            case 3: {

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    // activity.onClickOriginalDataDelete()
                    activity.onClickOriginalDataDelete();
                }
                break;
            }
            case 4: {

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    // activity.onClickDecision()
                    activity.onClickDecision();
                }
                break;
            }
            case 5: {

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {


                    // activity.onClickClose()
                    activity.onClickClose();
                }
                break;
            }
        }
    }
    // callbacks
    private final android.view.View.OnClickListener mCallback228;
    private final android.view.View.OnClickListener mCallback229;
    private final android.view.View.OnClickListener mCallback230;
    private final android.view.View.OnClickListener mCallback231;
    private final android.view.View.OnClickListener mCallback227;
}
