/*
 * Binds the password confirmation dialog to its activity. executeBindings reads the file name and
 * the error flag from the activity, builds the label, separator and name into txtFileName, and
 * shows or hides txtErrorMessage. On the full-rebind pass it also attaches click listeners that
 * reach onClickOk and onClickCancel. No field is observed, so values inside the activity are read
 * again only when setActivity or invalidateAll sets a dirty bit.
 */
package jp.co.milarix.backup.databinding;

import android.view.View;

public class ConfirmPasswordDialogActivityBindingImpl extends ConfirmPasswordDialogActivityBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The password field has no binding expression, so it is mapped by id into slot 5 and its
        // text is read straight from the view.
        sViewsWithIds.put(jp.co.milarix.backup.R.id.edt_password, 5);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.Button mboundView4;
    // listeners
    private final android.view.View.OnClickListener mCallback25;
    private final android.view.View.OnClickListener mCallback26;

    public ConfirmPasswordDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Six slots: 0 is the root, 1 error text, 2 file name, 3 OK button, 4 cancel button and 5
        // password field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ConfirmPasswordDialogActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base class receives btnOk from slot 3, edtPassword from slot 5, txtErrorMessage from
        // slot 1 and txtFileName from slot 2.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[3]
            , (android.widget.EditText) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.btnOk.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (android.widget.Button) bindings[4];
        this.mboundView4.setTag(null);
        this.txtErrorMessage.setTag(null);
        this.txtFileName.setTag(null);
        setRootTag(root);
        // listeners
        mCallback25 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback26 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-rebind bit, and since mask 0x3 includes it, a full rebind also
                // recomputes the file name and error visibility.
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
        // activity
        if (2 == variableId) {
            setActivity((jp.co.milarix.backup.ui.dialog.ConfirmPasswordDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(jp.co.milarix.backup.ui.dialog.ConfirmPasswordDialogActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // Bit 0x1 falls under mask 0x3, so setting the activity re-reads getFileName and
            // isShowErrorMessage but leaves the listeners alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so field changes never mark bits.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock means a setter that runs during this pass queues another
            // pass instead of being dropped.
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.dialog.ConfirmPasswordDialogActivity activity = mActivity;
        java.lang.String fileNameText = null;
        // VISIBLE is only a starting value; it is applied to the view only inside the 0x3 block,
        // after it may have been changed to GONE.
        int errorMessageVisibility = android.view.View.VISIBLE;
        if ((dirtyFlags & 0x3L) != 0) {
            java.lang.String fileName = null;
            boolean showErrorMessage = false;
            // With a null activity, fileName stays null and showErrorMessage stays false, so the
            // text ends with the word null from string concatenation and the error message is
            // hidden.
            if (activity != null) {
                fileName = activity.getFileName();
                showErrorMessage = activity.isShowErrorMessage();
            }
            if ((dirtyFlags & 0x3L) != 0) {
                // Bits 0x4 and 0x8 are set only on the local copy to record which branch was
                // taken, and nothing later reads them.
                dirtyFlags |= showErrorMessage ? 0x8L : 0x4L;
            }
            // label + separator + file name
            fileNameText = txtFileName.getResources().getString(jp.co.milarix.backup.R.string.label_filename)
                    + txtFileName.getResources().getString(jp.co.milarix.backup.R.string.word_separator_backup_item_info) + fileName;
            // Example: showErrorMessage false sets GONE, so the error text takes no space, while
            // true keeps it VISIBLE.
            if (!showErrorMessage) {
                errorMessageVisibility = android.view.View.GONE;
            }
        }
        // Listeners depend on no value, so they are attached only on the full-rebind pass after
        // construction.
        if ((dirtyFlags & 0x2L) != 0) {

            this.btnOk.setOnClickListener(mCallback25);
            this.mboundView4.setOnClickListener(mCallback26);
        }
        // Visibility and text are applied together under the same mask, so a setActivity call
        // refreshes both in one pass.
        if ((dirtyFlags & 0x3L) != 0) {

            this.txtErrorMessage.setVisibility(errorMessageVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtFileName, fileNameText);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The activity is read when the click happens, and a click with no activity set does
        // nothing.
        switch(sourceId) {
            case 1: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.dialog.ConfirmPasswordDialogActivity activity = mActivity;


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.onClickOk();
                }
                break;
            }
            case 2: {
                // activity != null
                boolean activityJavaLangObjectNull = false;
                // activity
                jp.co.milarix.backup.ui.dialog.ConfirmPasswordDialogActivity activity = mActivity;


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {



                    activity.onClickCancel();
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
        flag 2 (0x4L): error message hidden
        flag 3 (0x8L): error message shown
    flag mapping end*/
}
