/*
 * Implements the password dialog binding. It maps the inflated views into five slots, wires two
 * buttons to click callbacks once, and forwards each click to whichever activity is set at that
 * moment. Dirty bit 0x1 marks a new activity and 0x2 a full rebind. executeBindings touches views
 * only for 0x2, because the callbacks read mActivity at click time rather than capturing it.
 * Source id 1 (btnDecision) becomes onClickDecision and id 2 (the second button) becomes
 * onClickClose.
 */
package jp.co.milarix.backup.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.generated.callback.OnClickListener;

public class BackupPasswordInputDialogActivityBindingImpl extends BackupPasswordInputDialogActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the two EditTexts are found by id, at slots 3 and 4. Slots 0 to 2 hold the tagged
        // layout, btnDecision and the second button.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(jp.co.milarix.backup.R.id.edit_password, 3);
        sViewsWithIds.put(jp.co.milarix.backup.R.id.edit_password_confirm, 4);
    }
    // views
    @NonNull
    private final android.widget.Button mboundView2;
    // OnClickListener
    private final android.view.View.OnClickListener mCallback129;
    private final android.view.View.OnClickListener mCallback130;

    public BackupPasswordInputDialogActivityBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Resolves the views first so the private constructor can hand them to super; 5 is the
        // slot count, one slot per mapped view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private BackupPasswordInputDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            );
        // Clears the lookup tags once the views have been found.
        this.btnDecision.setTag(null);
        this.layout.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback129 = new OnClickListener(this, 1);
        mCallback130 = new OnClickListener(this, 2);
        // Sets the full-rebind bit so the first executeBindings attaches both listeners; this
        // replaces the all-ones initial value of mDirtyFlags.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 2 is known here; any other id returns false. A non-activity object
        // passed for id 2 throws ClassCastException.
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.dialog.BackupPasswordInputDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable jp.co.milarix.backup.ui.dialog.BackupPasswordInputDialogActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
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
        // Snapshot and clear happen under one lock, so a setter that runs during binding sets its
        // bit again and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.dialog.BackupPasswordInputDialogActivity activity = mActivity;

        // Example: after construction dirtyFlags is 0x2, so both listeners are set. A later
        // setActivity yields only 0x1, and this block is skipped.
        if ((dirtyFlags & 0x2L) != 0) {
            this.btnDecision.setOnClickListener(mCallback129);
            this.mboundView2.setOnClickListener(mCallback130);
        }
    }

    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        if (sourceId == 1) {
        // localize variables for thread safety
        jp.co.milarix.backup.ui.dialog.BackupPasswordInputDialogActivity activity = mActivity;
        boolean activityJavaLangObjectNull = false;



        activityJavaLangObjectNull = (activity) != (null);
        // A click while no activity is bound is silently dropped.
        if (activityJavaLangObjectNull) {



            activity.onClickDecision();
        }
        }
        else if (sourceId == 2) {
            // localize variables for thread safety
            jp.co.milarix.backup.ui.dialog.BackupPasswordInputDialogActivity activity = mActivity;
            boolean activityJavaLangObjectNull = false;



            activityJavaLangObjectNull = (activity) != (null);
            if (activityJavaLangObjectNull) {



                activity.onClickClose();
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
