/*
 * Declares the typed binding for the backup_apk_result_activity layout. It holds the bindable
 * activity and the result list view. Its static factories inflate or bind that layout through
 * ViewDataBinding and cast the result to this type. Overloads without a component use
 * DataBindingUtil's default component, and setActivity is left to the concrete binding.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupApkResultActivity;

public abstract class BackupApkResultActivityBinding extends ViewDataBinding {

    /**
     * Read through getActivity and written only through setActivity, which the concrete binding
     * supplies.
     */
    @Bindable
    protected BackupApkResultActivity mActivity;
    /**
     * List view taken from the mapped layout at construction and never reassigned.
     */
    public final ListView list;

    protected BackupApkResultActivityBinding(Object bindingComponent, View root, int localFieldCount
        , ListView list
        ) {
        super(bindingComponent, root, localFieldCount);
        this.list = list;
    }

    public BackupApkResultActivity getActivity() {
        return mActivity;
    }

    /**
     * root and attachToRoot have the usual LayoutInflater meaning: the parent that supplies layout
     * parameters, and whether to add the view to it.
     */
    public static BackupApkResultActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BackupApkResultActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (BackupApkResultActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.backup_apk_result_activity, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and no attachment, so the caller must add the root view itself.
     */
    public static BackupApkResultActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BackupApkResultActivityBinding inflate(LayoutInflater inflater, Object component) {
        return (BackupApkResultActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.backup_apk_result_activity, null, false, component);
    }

    /**
     * Wraps a view that is already inflated from this layout instead of creating a new one.
     */
    public static BackupApkResultActivityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BackupApkResultActivityBinding bind(View view, Object component) {
        return (BackupApkResultActivityBinding) bind(component, view, R.layout.backup_apk_result_activity);
    }

    public abstract void setActivity(BackupApkResultActivity activity);
}
