/*
 * Declares the binding type for the confirm_backup_apk_dialog_activity layout. It exposes the
 * "don't display again" CheckBox and holds the activity variable, and setActivity and the binding
 * work are left to the Impl subclass. Each static inflate and bind overload goes through the data
 * binding base with this layout id and casts the result to this type.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.view.View;

public abstract class ConfirmBackupApkDialogActivityBinding extends android.databinding.ViewDataBinding {
    /**
     * The checkbox is public so code holding the binding can read its checked state directly,
     * because no expression in the layout binds it.
     */
    public final android.widget.CheckBox chkDontDisplayAgain;
    @Bindable
    protected jp.co.milarix.backup.ui.dialog.ConfirmBackupApkDialogActivity mActivity;
    protected ConfirmBackupApkDialogActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.CheckBox chkDontDisplayAgain
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chkDontDisplayAgain = chkDontDisplayAgain;
    }
    public abstract void setActivity(jp.co.milarix.backup.ui.dialog.ConfirmBackupApkDialogActivity Activity);
    public jp.co.milarix.backup.ui.dialog.ConfirmBackupApkDialogActivity getActivity() {
        return mActivity;
    }
    /**
     * The non-deprecated overloads fill in the default component from DataBindingUtil and pass
     * everything else through.
     */
    public static ConfirmBackupApkDialogActivityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConfirmBackupApkDialogActivityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (ConfirmBackupApkDialogActivityBinding)android.databinding.ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.confirm_backup_apk_dialog_activity, root, attachToRoot, bindingComponent);
    }
    public static ConfirmBackupApkDialogActivityBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConfirmBackupApkDialogActivityBinding inflate(android.view.LayoutInflater inflater, Object bindingComponent) {
        // A null parent and false mean the new view is not attached anywhere, so the caller must
        // add it to a window or container itself.
        return (ConfirmBackupApkDialogActivityBinding)android.databinding.ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.confirm_backup_apk_dialog_activity, null, false, bindingComponent);
    }
    public static ConfirmBackupApkDialogActivityBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConfirmBackupApkDialogActivityBinding bind(android.view.View view, Object bindingComponent) {
        // Wraps a view already inflated from this layout instead of creating a new one.
        return (ConfirmBackupApkDialogActivityBinding)bind(bindingComponent, view, jp.co.milarix.backup.R.layout.confirm_backup_apk_dialog_activity);
    }
}
