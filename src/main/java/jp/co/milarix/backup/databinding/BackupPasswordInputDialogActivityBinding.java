/*
 * Declares the typed binding for the backup_password_input_dialog_activity layout. It exposes the
 * decision button, two password EditTexts and the root LinearLayout as final fields, and holds one
 * bindable variable: the dialog activity. The static inflate and bind methods cast whatever
 * ViewDataBinding builds for that layout id. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() to the deprecated ones. A subclass supplies setActivity.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.ui.dialog.BackupPasswordInputDialogActivity;

public abstract class BackupPasswordInputDialogActivityBinding extends android.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.Button btnDecision;
    @NonNull
    public final android.widget.EditText editPassword;
    @NonNull
    public final android.widget.EditText editPasswordConfirm;
    @NonNull
    public final android.widget.LinearLayout layout;
    // variables
    @Bindable
    protected BackupPasswordInputDialogActivity mActivity;

    /**
     * Stores the views the subclass has already resolved; the view fields are final, so they never
     * change after construction.
     */
    protected BackupPasswordInputDialogActivityBinding(Object bindingComponent, View root_, int localFieldCount
        , android.widget.Button btnDecision
        , android.widget.EditText editPassword
        , android.widget.EditText editPasswordConfirm
        , android.widget.LinearLayout layout
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.btnDecision = btnDecision;
        this.editPassword = editPassword;
        this.editPasswordConfirm = editPasswordConfirm;
        this.layout = layout;
    }
    /**
     * Abstract so the subclass can mark the activity dirty and schedule a rebind. It must also
     * write mActivity, because getActivity only reads that field; null is accepted.
     */
    public abstract void setActivity(@Nullable BackupPasswordInputDialogActivity Activity);
    @Nullable
    public BackupPasswordInputDialogActivity getActivity() {
        return mActivity;
    }

    @NonNull
    public static BackupPasswordInputDialogActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component. If root is null, attachToRoot has no effect and
        // the view comes back detached.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BackupPasswordInputDialogActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (BackupPasswordInputDialogActivityBinding)ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.backup_password_input_dialog_activity, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static BackupPasswordInputDialogActivityBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BackupPasswordInputDialogActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Passes no parent and attachToRoot false, so the caller must add the returned root view
        // to a hierarchy.
        return (BackupPasswordInputDialogActivityBinding)ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.backup_password_input_dialog_activity, null, false, bindingComponent);
    }
    @NonNull
    public static BackupPasswordInputDialogActivityBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BackupPasswordInputDialogActivityBinding bind(@NonNull android.view.View view, @Nullable Object bindingComponent) {
        // Binds to a view already inflated from this layout instead of inflating a new one; the
        // cast assumes that layout.
        return (BackupPasswordInputDialogActivityBinding)bind(bindingComponent, view, jp.co.milarix.backup.R.layout.backup_password_input_dialog_activity);
    }
}
