/*
 * Declares the typed binding for the backup_preference_activity layout. It exposes three
 * CheckBoxes and the SD path TextView as final fields, and holds two bindable variables: the
 * preference activity and the isOverKitkat flag. The static inflate and bind methods cast the
 * ViewDataBinding built for that layout id; the overloads without a component delegate using
 * DataBindingUtil.getDefaultComponent(). A subclass implements both setters and must store into
 * mActivity or mIsOverKitkat, since the getters only read those fields.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.ui.preference.BackupPreferenceActivity;

public abstract class BackupPreferenceActivityBinding extends android.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.CheckBox chkBackupNewApp;
    @NonNull
    public final android.widget.CheckBox chkDoMediaScan;
    @NonNull
    public final android.widget.CheckBox chkNotLeave;
    @NonNull
    public final android.widget.TextView txtSdPath;
    // variables
    @Bindable
    protected BackupPreferenceActivity mActivity;
    /**
     * Stays false until setIsOverKitkat is called, so getIsOverKitkat reports false before any
     * binding.
     */
    @Bindable
    protected boolean mIsOverKitkat;

    /**
     * Three parameters are CheckBoxes, so swapping two of them still compiles but binds the wrong
     * view; callers must keep this order.
     */
    protected BackupPreferenceActivityBinding(Object bindingComponent, View root_, int localFieldCount
        , android.widget.CheckBox chkBackupNewApp
        , android.widget.CheckBox chkDoMediaScan
        , android.widget.CheckBox chkNotLeave
        , android.widget.TextView txtSdPath
    ) {
        super(bindingComponent, root_, localFieldCount);
        this.chkBackupNewApp = chkBackupNewApp;
        this.chkDoMediaScan = chkDoMediaScan;
        this.chkNotLeave = chkNotLeave;
        this.txtSdPath = txtSdPath;
    }
    public abstract void setActivity(@Nullable BackupPreferenceActivity Activity);
    @Nullable
    public BackupPreferenceActivity getActivity() {
        return mActivity;
    }
    /**
     * Takes a primitive, so unlike the activity this variable has no null state.
     */
    public abstract void setIsOverKitkat(boolean IsOverKitkat);
    public boolean getIsOverKitkat() {
        return mIsOverKitkat;
    }

    @NonNull
    public static BackupPreferenceActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BackupPreferenceActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Root may be null; attachToRoot then has no effect and the view is returned detached.
        return (BackupPreferenceActivityBinding)ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.backup_preference_activity, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static BackupPreferenceActivityBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BackupPreferenceActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Uses no parent, so the caller attaches the returned root view itself.
        return (BackupPreferenceActivityBinding)ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.backup_preference_activity, null, false, bindingComponent);
    }
    @NonNull
    public static BackupPreferenceActivityBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BackupPreferenceActivityBinding bind(@NonNull android.view.View view, @Nullable Object bindingComponent) {
        // Reuses a view already inflated from backup_preference_activity; the cast assumes that
        // layout.
        return (BackupPreferenceActivityBinding)bind(bindingComponent, view, jp.co.milarix.backup.R.layout.backup_preference_activity);
    }
}
