/*
 * Declares the typed binding for the backup_apk_menu_activity layout. It holds the bindable
 * activity and the item-names text view. Its static factories inflate or bind that layout through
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
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupApkMenuActivity;

public abstract class BackupApkMenuActivityBinding extends ViewDataBinding {

    /**
     * Read through getActivity and written only through setActivity, which the concrete binding
     * supplies.
     */
    @Bindable
    protected BackupApkMenuActivity mActivity;
    /**
     * Text view taken from the mapped layout at construction and never reassigned.
     */
    public final TextView txtItemNames;

    protected BackupApkMenuActivityBinding(Object bindingComponent, View root, int localFieldCount
        , TextView txtItemNames
        ) {
        super(bindingComponent, root, localFieldCount);
        this.txtItemNames = txtItemNames;
    }

    public BackupApkMenuActivity getActivity() {
        return mActivity;
    }

    /**
     * root and attachToRoot have the usual LayoutInflater meaning: the parent that supplies layout
     * parameters, and whether to add the view to it.
     */
    public static BackupApkMenuActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BackupApkMenuActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (BackupApkMenuActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.backup_apk_menu_activity, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and no attachment, so the caller must add the root view itself.
     */
    public static BackupApkMenuActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BackupApkMenuActivityBinding inflate(LayoutInflater inflater, Object component) {
        return (BackupApkMenuActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.backup_apk_menu_activity, null, false, component);
    }

    /**
     * Wraps a view that is already inflated from this layout instead of creating a new one.
     */
    public static BackupApkMenuActivityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BackupApkMenuActivityBinding bind(View view, Object component) {
        return (BackupApkMenuActivityBinding) bind(component, view, R.layout.backup_apk_menu_activity);
    }

    /**
     * Implementations store the activity and schedule a rebind.
     */
    public abstract void setActivity(BackupApkMenuActivity activity);
}
