/*
 * Declares the abstract binding for the backup location layout. It exposes the layout's list view
 * and holds the activity and a restore-theme flag for the implementing subclass to bind. Every
 * inflate overload resolves to ViewDataBinding.inflateInternal with
 * R.layout.backup_location_activity, and each bind overload resolves to the base bind with that
 * same layout. Each result is cast to this type.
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
import android.widget.ListView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupLocationActivity;

public abstract class BackupLocationActivityBinding extends ViewDataBinding {
    @NonNull
    public final ListView list;
    @Bindable
    protected boolean mIsRestoreTheme;
    @Bindable
    protected BackupLocationActivity mActivity;

    protected BackupLocationActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ListView list
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.list = list;
    }
    /**
     * The setters are abstract so that the subclass can mark its own dirty bits and schedule a
     * rebind; the getters just return the stored fields.
     */
    public abstract void setIsRestoreTheme(boolean IsRestoreTheme);
    public boolean getIsRestoreTheme() {
        return mIsRestoreTheme;
    }
    public abstract void setActivity(@Nullable BackupLocationActivity Activity);
    @Nullable
    public BackupLocationActivity getActivity() {
        return mActivity;
    }
    @NonNull
    public static BackupLocationActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the component registered with DataBindingUtil as the default, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BackupLocationActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (BackupLocationActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.backup_location_activity, root, attachToRoot, component);
    }
    @NonNull
    public static BackupLocationActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BackupLocationActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes no parent and attachToRoot false, so the inflated root comes back detached.
        return (BackupLocationActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.backup_location_activity, null, false, component);
    }
    public static BackupLocationActivityBinding bind(@NonNull View view) {
        // Delegates with the default component to the overload that binds the view against the
        // backup location layout.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static BackupLocationActivityBinding bind(@NonNull View view, @Nullable Object component) {
        return (BackupLocationActivityBinding)bind(component, view, R.layout.backup_location_activity);
    }
}
