/*
 * Declares the typed binding for the backup_cloud_location_activity layout. It holds two bindable
 * variables, the activity and a restore-theme flag, plus the touch list view. Its static factories
 * inflate or bind that layout through ViewDataBinding and cast the result to this type. Overloads
 * without a component use DataBindingUtil's default component, and both setters are left to the
 * concrete binding.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity;
import jp.co.milarix.backup.ui.widget.TouchListView;

public abstract class BackupCloudLocationActivityBinding extends ViewDataBinding {

    @Bindable
    protected BackupCloudLocationActivity mActivity;
    /**
     * Stays at the Java default of false until setIsRestoreTheme is called.
     */
    @Bindable
    protected boolean mIsRestoreTheme;
    /**
     * List view taken from the mapped layout at construction and never reassigned.
     */
    public final TouchListView touchListView;

    protected BackupCloudLocationActivityBinding(Object bindingComponent, View root, int localFieldCount
        , TouchListView touchListView
        ) {
        super(bindingComponent, root, localFieldCount);
        this.touchListView = touchListView;
    }

    public BackupCloudLocationActivity getActivity() {
        return mActivity;
    }

    public boolean getIsRestoreTheme() {
        return mIsRestoreTheme;
    }

    /**
     * root and attachToRoot have the usual LayoutInflater meaning: the parent that supplies layout
     * parameters, and whether to add the view to it.
     */
    public static BackupCloudLocationActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BackupCloudLocationActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (BackupCloudLocationActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.backup_cloud_location_activity, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and no attachment, so the caller must add the root view itself.
     */
    public static BackupCloudLocationActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BackupCloudLocationActivityBinding inflate(LayoutInflater inflater, Object component) {
        return (BackupCloudLocationActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.backup_cloud_location_activity, null, false, component);
    }

    /**
     * Wraps a view that is already inflated from this layout instead of creating a new one.
     */
    public static BackupCloudLocationActivityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BackupCloudLocationActivityBinding bind(View view, Object component) {
        return (BackupCloudLocationActivityBinding) bind(component, view, R.layout.backup_cloud_location_activity);
    }

    /**
     * Implementations store the activity and schedule a rebind.
     */
    public abstract void setActivity(BackupCloudLocationActivity activity);

    /**
     * Implementations store the flag. getIsRestoreTheme returns it unchanged.
     */
    public abstract void setIsRestoreTheme(boolean isRestoreTheme);
}
