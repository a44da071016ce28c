/*
 * Binds the menu_backup_and_restore layout to a BackupAndRestoreMainMenuActivity. It exposes the
 * menuDeleteServerData text view and holds the activity as a bindable variable. Each static
 * inflate or bind overload either inflates that layout or wraps a view already inflated from it,
 * going through ViewDataBinding and casting the result to this type. The shorter overloads pass
 * DataBindingUtil's default component. The subclass implements setActivity and routes menu clicks
 * to the stored activity.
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
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupAndRestoreMainMenuActivity;

public abstract class MenuBackupAndRestoreBinding extends ViewDataBinding {
    @NonNull
    public final TextView menuDeleteServerData;

    /**
     * Null until setActivity runs. The subclass's click handlers check it before each call.
     */
    @Bindable
    protected BackupAndRestoreMainMenuActivity mActivity;

    protected MenuBackupAndRestoreBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView menuDeleteServerData
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.menuDeleteServerData = menuDeleteServerData;
    }
    public abstract void setActivity(@Nullable BackupAndRestoreMainMenuActivity activity);

    @Nullable
    public BackupAndRestoreMainMenuActivity getActivity() {
        return mActivity;
    }

    @NonNull
    public static MenuBackupAndRestoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MenuBackupAndRestoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast relies on the binding class being chosen by layout id, so the id passed here
        // must stay menu_backup_and_restore.
        return (MenuBackupAndRestoreBinding)inflateInternal(inflater, R.layout.menu_backup_and_restore, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static MenuBackupAndRestoreBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MenuBackupAndRestoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null parent with attach set to false gives a detached root.
        return (MenuBackupAndRestoreBinding)inflateInternal(inflater, R.layout.menu_backup_and_restore, null, false, bindingComponent);
    }
    @NonNull
    public static MenuBackupAndRestoreBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MenuBackupAndRestoreBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast holds only for a view inflated from menu_backup_and_restore.
        return (MenuBackupAndRestoreBinding)bind(bindingComponent, view, R.layout.menu_backup_and_restore);
    }
}
