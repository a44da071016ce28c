/*
 * Connects a file-name dialog layout to a BackupFileNameInputDialogActivity through two buttons.
 * The constructor collects the views and requests a full rebind, which attaches both listeners.
 * setActivity only stores the activity, because the listeners read it at the moment a button is
 * tapped. The edit field and the root layout are public fields, and this class sets nothing on the
 * edit field itself.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.BackupFileNameInputDialogActivity;

public class BackupFileNameInputDialogBinding extends android.databinding.ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // The edit field is found by resource id into slot 3, so it keeps its tag, unlike the
        // other views.
        sViewsWithIds.put(R.id.edit_filename, 3);
    }
    // views
    public final android.widget.EditText fileNameEdit;
    public final android.widget.LinearLayout rootLayout;
    private final android.widget.Button firstButton;
    private final android.widget.Button secondButton;
    // variables
    private BackupFileNameInputDialogActivity activity;

    public BackupFileNameInputDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots: root, first button, second button and edit field.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.fileNameEdit = (android.widget.EditText) bindings[3];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstButton = (android.widget.Button) bindings[1];
        this.firstButton.setTag(null);
        this.secondButton = (android.widget.Button) bindings[2];
        this.secondButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback5 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        // Sets the full-rebind bit 0x2, replacing the all-ones starting value.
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

    public void setActivity(BackupFileNameInputDialogActivity activity) {
        this.activity = activity;
        synchronized(this) {
            // No view depends on the activity, so this bit alone causes a pass that changes
            // nothing.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BackupFileNameInputDialogActivity activity = this.activity;

        // Only a full rebind gets here, so the listeners are attached once for each invalidateAll.
        if ((dirtyFlags & 0x2L) != 0) {

            this.firstButton.setOnClickListener(mCallback5);
            this.secondButton.setOnClickListener(mCallback6);
        }
    }

    // --------------------
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // activity
        BackupFileNameInputDialogActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // 1 is firstButton and calls confirm. 2 is secondButton and calls cancel. Neither is
        // called while the activity is null.
        switch(sourceId) {
            case 1: {
                // activity != null


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.confirm();
                }
                break;
            }
            case 2: {
                // activity != null


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.cancel();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // --------------------
    // Listeners
    private final android.view.View.OnClickListener mCallback6;
    private final android.view.View.OnClickListener mCallback5;
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): invalidateAll
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            // A wrong type throws ClassCastException; null clears the activity, after which taps
            // do nothing.
            setActivity((BackupFileNameInputDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
