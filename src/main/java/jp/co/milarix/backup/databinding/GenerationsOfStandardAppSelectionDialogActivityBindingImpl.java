/*
 * Wires the generations-of-standard-app selection dialog's two unnamed buttons to
 * GenerationsOfStandardAppSelectionDialogActivity. The constructor maps four views, hands the
 * ListView to the base class, keeps the root and both buttons privately, creates click callbacks
 * with source ids 1 and 2 and calls invalidateAll. The only view work executeBindings does is
 * attach those callbacks on a full invalidation; setActivity marks a bit that no view depends on.
 * A click reaches _internalCallbackOnClick, which calls onClickSetting or onClickBack on the
 * activity stored at that moment, or does nothing if none is set.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;

public class GenerationsOfStandardAppSelectionDialogActivityBindingImpl extends GenerationsOfStandardAppSelectionDialogActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The ListView has no binding expression, so it is found by its id and placed at index 3,
        // after the root and the two buttons.
        sViewsWithIds.put(R.id.list, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.Button mboundView1;
    @NonNull
    private final android.widget.Button mboundView2;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback94;
    @Nullable
    private final android.view.View.OnClickListener mCallback95;

    public GenerationsOfStandardAppSelectionDialogActivityBindingImpl(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: 0 the root LinearLayout, 1 and 2 the buttons behind source ids 1 and 2, and
        // 3 the list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private GenerationsOfStandardAppSelectionDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields, so onFieldChange has nothing to track and returns false.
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
        mCallback94 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback95 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment of 0x2 starts the first pass and drops a pending 0x1 bit, which
                // executeBindings ignores anyway.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 2, the id setActivity notifies, is accepted; other ids return false and leave
        // the binding unchanged.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.dialog.GenerationsOfStandardAppSelectionDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActivity(@Nullable jp.co.milarix.backup.ui.dialog.GenerationsOfStandardAppSelectionDialogActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // No view reads the activity, so this bit alone makes the next executeBindings pass do
            // nothing visible.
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
            // Snapshot then clear under the lock, so a setter racing with this pass keeps its bit
            // for the following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.dialog.GenerationsOfStandardAppSelectionDialogActivity activity = mActivity;

        // For example, the first pass sees 0x2 and attaches both listeners, while a later pass
        // after setActivity sees only 0x1 and skips this block.
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView1.setOnClickListener(mCallback94);
            this.mboundView2.setOnClickListener(mCallback95);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.dialog.GenerationsOfStandardAppSelectionDialogActivity activity = mActivity;
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickSetting();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                jp.co.milarix.backup.ui.dialog.GenerationsOfStandardAppSelectionDialogActivity activity = mActivity;
                boolean activityJavaLangObjectNull = false;

                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.onClickBack();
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
