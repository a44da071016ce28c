/*
 * Binds the password confirmation dialog layout to ConfirmPasswordDialogActivity. Setting the
 * activity marks bit 0x1. The next binding pass then asks the activity for trial mode and the file
 * name, shows the hint only in trial mode, and writes the file name after a label and a separator.
 * The positive and negative buttons get listeners on the first pass and forward clicks to the
 * activity's confirm and cancel. The password field carries no bound value, so its text is reached
 * only through the public passwordField.
 */
package jp.co.milarix.backup.databinding;

import android.content.res.Resources;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.ConfirmPasswordDialogActivity;

public class ConfirmPasswordDialogBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;
    private ConfirmPasswordDialogActivity activity;
    
    public final Button positiveButton;
    public final EditText passwordField;
    private final LinearLayout container;
    private final Button negativeButton;
    public final TextView hintView;
    public final TextView filenameView;
    private final View.OnClickListener positiveListener;
    private final View.OnClickListener negativeListener;
    private long dirtyFlags;
    
    static {
        viewsWithIds = new SparseIntArray();
        // The password field is found by id at index 5; the other five views are found by binding
        // tag.
        ConfirmPasswordDialogBinding.viewsWithIds.put(R.id.edt_password, 5);
    }
    
    public ConfirmPasswordDialogBinding(final DataBindingComponent bindingComponent, final View __root) {
        // No observable fields are tracked, so hint and file name refresh only when setActivity or
        // invalidateAll marks bits, not when the activity's values change on their own.
        super(bindingComponent, __root, 0);
        this.dirtyFlags = -1L;
        Object[] bindings = mapBindings(bindingComponent, __root, 6, ConfirmPasswordDialogBinding.includes, ConfirmPasswordDialogBinding.viewsWithIds);
        this.positiveButton = (Button)bindings[3];
        this.positiveButton.setTag((Object)null);
        this.passwordField = (EditText)bindings[5];
        this.container = (LinearLayout)bindings[0];
        this.container.setTag((Object)null);
        this.negativeButton = (Button)bindings[4];
        this.negativeButton.setTag((Object)null);
        this.hintView = (TextView)bindings[1];
        this.hintView.setTag((Object)null);
        this.filenameView = (TextView)bindings[2];
        this.filenameView.setTag((Object)null);
        this.setRootTag(__root);
        this.positiveListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        this.negativeListener = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        this.invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 attaches the listeners, and because it lies inside mask 0x3 it also fills the
            // hint and the file name.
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
    
    public void setActivity(final ConfirmPasswordDialogActivity activity) {
        this.activity = activity;
        synchronized (this) {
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
        final ConfirmPasswordDialogActivity activity = this.activity;
        String filenameTextMemory = null;
        int visibility = 0;
        // Runs when the activity changes or on a full invalidate. With no activity, trial mode
        // counts as false and the hint is hidden.
        if ((dirtyFlags & 0x3L) != 0L) {
            boolean isTrialModeMemory;
            if (activity != null) {
                isTrialModeMemory = activity.isTrialMode();
                filenameTextMemory = activity.getFileName();
            }
            else {
                isTrialModeMemory = false;
            }
            if ((dirtyFlags & 0x3L) != 0x0L) {
                if (isTrialModeMemory) {
                    dirtyFlags |= 0x8L;
                }
                else {
                    dirtyFlags |= 0x4L;
                }
            }
            // 0 and 8 are View.VISIBLE and View.GONE: trial mode shows the hint, and otherwise the
            // hint takes no space.
            if (isTrialModeMemory) {
                visibility = 0;
            }
            else {
                visibility = 8;
            }
            // Example: a label of "File", a separator of " : " and a file name of data.bak make
            // the view show "File : data.bak".
            final Resources resources = this.filenameView.getResources();
            final String labelText = resources.getString(R.string.label_filename);
            final int separatorId = R.string.word_separator_backup_item_info;
            final String separatorText = resources.getString(separatorId);
            // ラベル + 区切り文字 + ファイル名
            filenameTextMemory = labelText + separatorText + filenameTextMemory;
        }
        // Listeners are attached only on a full invalidate, since they never change.
        if ((dirtyFlags & 0x2L) != 0x0L) {
            this.positiveButton.setOnClickListener(this.positiveListener);
            this.negativeButton.setOnClickListener(this.negativeListener);
        }
        // Visibility and file name are written under the same mask used to compute them, so their
        // placeholder defaults never reach the views.
        if ((dirtyFlags & 0x3L) != 0x0L) {
            this.hintView.setVisibility(visibility);
            TextViewBindingAdapter.setText(this.filenameView, filenameTextMemory);
        }
    }
    
    @Override
    public final void _internalCallbackOnClick(final int sourceId, final View callbackArg_0) {
        // Id 1 confirms and id 2 cancels; with no activity set, a click is dropped.
        switch (sourceId) {
            case 1: {
                final ConfirmPasswordDialogActivity confirmPasswordDialogActivity = this.activity;
                final boolean b = confirmPasswordDialogActivity != null;
                if (b) {
                    confirmPasswordDialogActivity.confirm();
                    break;
                }
                break;
            }
            case 2: {
                final ConfirmPasswordDialogActivity confirmPasswordDialogActivity2 = this.activity;
                final boolean b2 = confirmPasswordDialogActivity2 != null;
                if (b2) {
                    confirmPasswordDialogActivity2.cancel();
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object obj, final int fieldId) {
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
        // Only id 2, the activity, is accepted; any other id returns false.
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((ConfirmPasswordDialogActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
