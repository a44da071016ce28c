/*
 * Binds the APK backup confirmation dialog layout to ConfirmBackupApkDialogActivity. The only
 * variable is the activity. The OK and cancel buttons get their listeners on the first binding
 * pass, and _internalCallbackOnClick routes their clicks to the activity's confirm or cancel. The
 * don't-show-again check box is a public field with no bound state in this class.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.ConfirmBackupApkDialogActivity;

public class ConfirmBackupApkDialogBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    private ConfirmBackupApkDialogActivity activity;
    
    public final CheckBox dontShowAgainCheckBox;
    private final LinearLayout container;
    private final Button okButton;
    private final Button cancelButton;
    private final View.OnClickListener cancelListener;
    private final View.OnClickListener okListener;
    private long dirtyFlags;
    
    static {
        viewsWithIds = new SparseIntArray();
        // The check box is found by this id and placed at index 3; the root and both buttons are
        // found by binding tag.
        ConfirmBackupApkDialogBinding.viewsWithIds.put(R.id.chk_dont_display_again, 3);
    }

    public ConfirmBackupApkDialogBinding(final DataBindingComponent bindingComponent, final View __root) {
        // Zero observable fields, so no slot is ever registered for onFieldChange.
        super(bindingComponent, __root, 0);
        this.dirtyFlags = -1L;
        final Object[] bindings = mapBindings(bindingComponent, __root, 4, ConfirmBackupApkDialogBinding.includes, ConfirmBackupApkDialogBinding.viewsWithIds);
        // There is no setTag(null) here because this view is found by id, so its tag is left as it
        // is.
        this.dontShowAgainCheckBox = (CheckBox)bindings[3];
        this.container = (LinearLayout)bindings[0];
        this.container.setTag((Object)null);
        this.okButton = (Button)bindings[1];
        this.okButton.setTag((Object)null);
        this.cancelButton = (Button)bindings[2];
        this.cancelButton.setTag((Object)null);
        this.setRootTag(__root);
        // Id 2 cancels and id 1 confirms in _internalCallbackOnClick.
        this.cancelListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        this.okListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        this.invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the full-invalidate bit, the one that attaches the button listeners.
            this.dirtyFlags = 2L;
        }
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }
    
    public void setActivity(final ConfirmBackupApkDialogActivity activity) {
        this.activity = activity;
        synchronized (this) {
            // Bit 0x1 drives no view, because the activity is read only when a button is clicked.
            this.dirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final ConfirmBackupApkDialogActivity activity = this.activity;
        // Listeners are attached only on a full invalidate, since the listener objects never
        // change.
        if ((dirtyFlags & 0x2L) != 0x0L) {
            this.okButton.setOnClickListener(this.okListener);
            this.cancelButton.setOnClickListener(this.cancelListener);
        }
    }
    
    @Override
    public final void _internalCallbackOnClick(final int sourceId, final View callbackArg_0) {
        // A click before setActivity, or after the activity is set to null, is dropped.
        switch (sourceId) {
            case 1: {
                final ConfirmBackupApkDialogActivity confirmBackupApkDialogActivity = this.activity;
                final boolean b = confirmBackupApkDialogActivity != null;
                if (b) {
                    confirmBackupApkDialogActivity.confirm();
                    break;
                }
                break;
            }
            case 2: {
                final ConfirmBackupApkDialogActivity confirmBackupApkDialogActivity2 = this.activity;
                final boolean b2 = confirmBackupApkDialogActivity2 != null;
                if (b2) {
                    confirmBackupApkDialogActivity2.cancel();
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object obj, final int fieldId) {
        // With no observable fields, every case reports no change.
        switch (localFieldId) {
            case 0: {
                return false;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only property id 2 is accepted; the cast throws if the value is not a
        // ConfirmBackupApkDialogActivity.
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((ConfirmBackupApkDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
