/*
 * Binds the backup_item_activity layout, exposing its single ListView and three bindable values:
 * the activity, a BackupDataSelectState and an int entry type. The inflate and bind overloads
 * mirror each other. The ones without a component pass DataBindingUtil.getDefaultComponent() to
 * the deprecated overloads, which call ViewDataBinding.inflateInternal or bind with
 * R.layout.backup_item_activity and cast the result to this class. Setters are abstract and left
 * to a subclass; getters return the protected fields, which are null or 0 until set.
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
import jp.co.milarix.backup.ui.activities.BackupItemActivity;
import jp.co.milarix.backup.util.BackupDataSelectState;

public abstract class BackupItemActivityBinding extends ViewDataBinding {

//////////////////
// views
//////////////////
    public final ListView list;

//////////////////


    @Bindable
    protected BackupItemActivity mActivity;

    @Bindable
    protected BackupDataSelectState mBackupDataSelectState;

    /**
     * An int with no range check in this class; the values it may take are not defined here.
     */
    @Bindable
    protected int mBackupEntryType;

//////////////////

    public BackupItemActivity getActivity() {
        return mActivity;
    }

    public BackupDataSelectState getBackupDataSelectState() {
        return mBackupDataSelectState;
    }

    public int getBackupEntryType() {
        return mBackupEntryType;
    }

    /**
     * A subclass must implement all three setters; the getters read the fields those setters
     * write.
     */
    public abstract void setActivity(BackupItemActivity activity);
    public abstract void setBackupDataSelectState(BackupDataSelectState backupDataSelectState);
    public abstract void setBackupEntryType(int backupEntryType);
//////////////////

    protected BackupItemActivityBinding(Object bindingComponent, View root, int localFieldCount
            , ListView list
    ) {
        // The super call runs first, then the one view reference is stored in its final field.
        super(bindingComponent, root, localFieldCount);
        this.list = list;
    }
//////////////////


    public static BackupItemActivityBinding inflate(LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BackupItemActivityBinding inflate(LayoutInflater inflater, ViewGroup root,
            boolean attachToRoot,
            Object bindingComponent) {
        // The cast relies on inflateInternal returning this binding class for the given layout id.
        return (BackupItemActivityBinding) ViewDataBinding.inflateInternal(inflater,
            R.layout.backup_item_activity
                , root, attachToRoot, bindingComponent);
    }

    public static BackupItemActivityBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent and without attaching, so the caller adds the root view
        // itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BackupItemActivityBinding inflate(LayoutInflater inflater,
            Object bindingComponent) {
        return (BackupItemActivityBinding) ViewDataBinding.inflateInternal(inflater,
            R.layout.backup_item_activity
                , null, false, bindingComponent);
    }

    public static BackupItemActivityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BackupItemActivityBinding bind(View view, Object bindingComponent) {
        // Binds an existing view through the inherited ViewDataBinding.bind and casts the result
        // to this type.
        return (BackupItemActivityBinding) bind(bindingComponent, view, R.layout.backup_item_activity);
    }
}
