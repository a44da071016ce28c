/*
 * Binds the delete_apk_menu_activity layout to a DeleteApkMenuActivity, wiring four click targets
 * to it: the delete-all-except-latest row, its check box, and two buttons. The constructor maps
 * the view tree into six slots, keeps the root and both buttons, creates listeners with sourceIds
 * 1 to 4, and calls invalidateAll so the first executeBindings attaches them. Dirty bits in
 * mDirtyFlags are set by invalidateAll and setActivity and consumed under synchronized(this) by
 * executeBindings; listeners read mActivity when clicked, so the activity may be set later.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;

public class DeleteApkMenuActivityBindingImpl extends DeleteApkMenuActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the list is found by id, in slot 5; slots 0 to 4 are tagged views.
        sViewsWithIds.put(R.id.list_app, 5);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    /**
     * Slot 3 button; its clicks go to sourceId 3, which calls onClickScanAllFoldersAgain.
     */
    private final android.widget.Button mboundView3;
    /**
     * Slot 4 button; its clicks go to sourceId 4, which calls onClickDelete.
     */
    private final android.widget.Button mboundView4;
    // listeners
    private final android.view.View.OnClickListener mCallback239;
    private final android.view.View.OnClickListener mCallback241;
    private final android.view.View.OnClickListener mCallback242;
    private final android.view.View.OnClickListener mCallback240;

    public DeleteApkMenuActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Six slots: tagged views 0 to 4 plus the list in slot 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private DeleteApkMenuActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 is the check box, 5 the list and 1 the row layout; these indices must stay in
        // step with the layout tags and sViewsWithIds.
        super(bindingComponent, root, 0
            , (android.widget.CheckBox) bindings[2]
            , (android.widget.ListView) bindings[5]
            , (android.widget.LinearLayout) bindings[1]
            );
        // The check box and row carry binding tags, which are cleared here; listApp, found by id,
        // keeps its tag.
        this.chkDeleteAllExceptLatest.setTag(null);
        this.llDeleteAllExceptLatest.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.Button) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // listeners
        mCallback239 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        // sourceId 1 is the row, 2 the check box, 3 and 4 the two buttons.
        mCallback241 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback242 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        mCallback240 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full-rebind bit, replacing any pending bits.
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
            setActivity((jp.co.milarix.backup.ui.activities.DeleteApkMenuActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(jp.co.milarix.backup.ui.activities.DeleteApkMenuActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x1 alone does not reattach listeners, since executeBindings tests only 0x2.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.activities.DeleteApkMenuActivity activity = mActivity;
        // e.g. after invalidateAll dirtyFlags is 0x2 and all four listeners are attached; after
        // setActivity alone it is 0x1 and nothing here runs.
        if ((dirtyFlags & 0x2L) != 0) {

            // The check box and its row have separate callbacks: tapping the box gives sourceId 2
            // (onClickDeleteAllExceptLatest), tapping the row gives sourceId 1
            // (onClickDeleteAllExceptLatestRow).
            this.chkDeleteAllExceptLatest.setOnClickListener(mCallback240);
            this.llDeleteAllExceptLatest.setOnClickListener(mCallback239);
            this.mboundView3.setOnClickListener(mCallback241);
            this.mboundView4.setOnClickListener(mCallback242);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case reads mActivity once into a local and skips the call while it is null; an
        // unknown sourceId is ignored.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.activities.DeleteApkMenuActivity activity = mActivity;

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
                jp.co.milarix.backup.ui.activities.DeleteApkMenuActivity activity = mActivity;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickDeleteAllExceptLatest();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.activities.DeleteApkMenuActivity activity = mActivity;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickScanAllFoldersAgain();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // activity
                jp.co.milarix.backup.ui.activities.DeleteApkMenuActivity activity = mActivity;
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
