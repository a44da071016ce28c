/*
 * Declares the abstract binding for the backup menu layout. It exposes the start-backup button and
 * the auto-backup check box, and it stores the activity and an OnMemoryBackupInfo for the
 * implementing subclass to bind. All inflate overloads go through ViewDataBinding.inflateInternal
 * with R.layout.backup_menu_activity, and bind goes through the base bind with the same layout.
 * Each result is cast to this type.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupMenuActivity;
import jp.co.milarix.backup.util.OnMemoryBackupInfo;

public abstract class BackupMenuActivityBinding extends ViewDataBinding {
    @NonNull
    public final Button btnStartBackup;
    @NonNull
    public final CheckBox chkUseAutoBackup;
    @Bindable
    protected BackupMenuActivity mActivity;
    @Bindable
    protected OnMemoryBackupInfo mOnMemoryBackupInfo;

    /**
     * The two views are passed in by the subclass, which locates them in the inflated layout. They
     * are final, so they stay fixed for the life of the binding.
     */
    protected BackupMenuActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button btnStartBackup, CheckBox chkUseAutoBackup
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnStartBackup = btnStartBackup;
        this.chkUseAutoBackup = chkUseAutoBackup;
    }
    /**
     * Abstract so that the subclass can flag the change and schedule a rebind. The getter returns
     * whatever was last stored, which may be null.
     */
    public abstract void setOnMemoryBackupInfo(@Nullable OnMemoryBackupInfo OnMemoryBackupInfo);
    @Nullable
    public OnMemoryBackupInfo getOnMemoryBackupInfo() {
        return mOnMemoryBackupInfo;
    }
    public abstract void setActivity(@Nullable BackupMenuActivity Activity);
    @Nullable
    public BackupMenuActivity getActivity() {
        return mActivity;
    }
    @NonNull
    public static BackupMenuActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the component-taking overload, using the default component registered with
        // DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BackupMenuActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (BackupMenuActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.backup_menu_activity, root, attachToRoot, component);
    }
    @NonNull
    public static BackupMenuActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BackupMenuActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent and attachToRoot false, the root comes back detached and gets no parent
        // layout params.
        return (BackupMenuActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.backup_menu_activity, null, false, component);
    }
    public static BackupMenuActivityBinding bind(@NonNull View view) {
        // Binds an already-inflated view against the backup menu layout, using the default
        // component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static BackupMenuActivityBinding bind(@NonNull View view, @Nullable Object component) {
        return (BackupMenuActivityBinding)bind(component, view, R.layout.backup_menu_activity);
    }
}
