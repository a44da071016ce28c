/*
 * Declares the binding type for the confirm_password_dialog_activity layout. It exposes the OK
 * button, the password field, the error text and the file-name text as public fields, and holds
 * the activity variable that the Impl subclass binds. The static inflate and bind overloads all go
 * through the data binding base with this layout id and cast the result to this type.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.view.View;

public abstract class ConfirmPasswordDialogActivityBinding extends android.databinding.ViewDataBinding {
    /**
     * The views are public so that code holding the binding can reach them, for example to read
     * the typed password from edtPassword, which has no binding expression.
     */
    public final android.widget.Button btnOk;
    public final android.widget.EditText edtPassword;
    public final android.widget.TextView txtErrorMessage;
    public final android.widget.TextView txtFileName;
    @Bindable
    protected jp.co.milarix.backup.ui.dialog.ConfirmPasswordDialogActivity mActivity;
    protected ConfirmPasswordDialogActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnOk
        , android.widget.EditText edtPassword
        , android.widget.TextView txtErrorMessage
        , android.widget.TextView txtFileName
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnOk = btnOk;
        this.edtPassword = edtPassword;
        this.txtErrorMessage = txtErrorMessage;
        this.txtFileName = txtFileName;
    }
    public abstract void setActivity(jp.co.milarix.backup.ui.dialog.ConfirmPasswordDialogActivity Activity);
    public jp.co.milarix.backup.ui.dialog.ConfirmPasswordDialogActivity getActivity() {
        return mActivity;
    }
    /**
     * Uses the default component from DataBindingUtil and forwards the root and attach flag
     * unchanged.
     */
    public static ConfirmPasswordDialogActivityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConfirmPasswordDialogActivityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (ConfirmPasswordDialogActivityBinding)android.databinding.ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.confirm_password_dialog_activity, root, attachToRoot, bindingComponent);
    }
    public static ConfirmPasswordDialogActivityBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConfirmPasswordDialogActivityBinding inflate(android.view.LayoutInflater inflater, Object bindingComponent) {
        // A null parent and false leave the inflated view detached, and the caller must add it
        // somewhere.
        return (ConfirmPasswordDialogActivityBinding)android.databinding.ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.confirm_password_dialog_activity, null, false, bindingComponent);
    }
    public static ConfirmPasswordDialogActivityBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConfirmPasswordDialogActivityBinding bind(android.view.View view, Object bindingComponent) {
        // Wraps an already inflated view of this layout rather than inflating a new one.
        return (ConfirmPasswordDialogActivityBinding)bind(bindingComponent, view, jp.co.milarix.backup.R.layout.confirm_password_dialog_activity);
    }
}
