/*
 * Binds the backup password input dialog's layout to its activity and forwards the confirm and
 * cancel clicks. Only the two button listeners are ever bound, and they are set on the first pass
 * after invalidateAll, which the constructor calls. Each click reads the activity field at click
 * time, so setActivity needs no view refresh.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.BackupPasswordInputDialogActivity;

public class BackupPasswordInputDialogBinding extends android.databinding.ViewDataBinding  implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The two password fields are located by view id and placed at binding indices 3 and 4.
        // For that reason they do not have their tags cleared in the constructor, unlike the
        // tagged views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.edit_password, 3);
        sViewsWithIds.put(R.id.edit_password_confirm, 4);
    }
    public final Button confirmButton;
    public final EditText passwordEdit;
    public final EditText passwordConfirmEdit;
    public final LinearLayout rootLayout;
    private final Button cancelButton;
    private final android.view.View.OnClickListener cancelClickListener;
    private final android.view.View.OnClickListener confirmClickListener;

    // General Variables
    private long mDirtyFlags = -1L;
    private BackupPasswordInputDialogActivity activity;
    // End General Variables

    public BackupPasswordInputDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 0 because this layout watches no observable variable; onFieldChange therefore always
        // returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.confirmButton = (Button) bindings[1];
        this.confirmButton.setTag(null);
        this.passwordEdit = (EditText) bindings[3];
        this.passwordConfirmEdit = (EditText) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.cancelButton = (Button) bindings[2];
        this.cancelButton.setTag(null);
        setRootTag(root);
        // listeners
        this.cancelClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        this.confirmClickListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 2 is the only bit executeBindings tests, so a full refresh is the only thing
                // that attaches the listeners.
                mDirtyFlags = 2L;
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

    public void setActivity(BackupPasswordInputDialogActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            // Bit 1 sets a pending state, but it triggers no view write because executeBindings
            // only acts on bit 2.
            mDirtyFlags |= 1L;
        }
        // 2 is the same id that setVariable maps to setActivity.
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
        BackupPasswordInputDialogActivity activity = this.activity;
        // The listener fields are final, so attaching them once per full refresh is enough.
        if ((dirtyFlags & 0x2L) != 0) {
            this.confirmButton.setOnClickListener(confirmClickListener);
            this.cancelButton.setOnClickListener(cancelClickListener);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // 1 comes from the confirm button and 2 from the cancel button. A null activity makes
        // either click do nothing.
        switch(sourceId) {
            case 1: {
                BackupPasswordInputDialogActivity activity = this.activity;
                boolean activityNotNull = (activity) != (null);
                if (activityNotNull) {


                    activity.confirm();
                }
                break;
            }
            case 2: {
                BackupPasswordInputDialogActivity activity = this.activity;
                boolean activityNotNull = (activity) != (null);
                if (activityNotNull) {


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

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 2 is accepted; any other id returns false and leaves the binding unchanged.
        if (2 == variableId) {
            setActivity((BackupPasswordInputDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
