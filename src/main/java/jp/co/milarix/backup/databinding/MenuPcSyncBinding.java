/*
 * Binds the menu_pc_sync layout and exposes four of its text views: menuOutlookSync, menuSsid,
 * menuSyncFolder and txtConnecting. It declares no data variables, so callers work with these
 * views directly rather than through binding expressions. Each inflate and bind overload resolves
 * to ViewDataBinding with the menu_pc_sync resource and casts the result to this type.
 * DataBindingUtil's default component is used when none is passed.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.milarix.backup.R;

public abstract class MenuPcSyncBinding extends ViewDataBinding {
    @NonNull
    public final TextView menuOutlookSync;
    @NonNull
    public final TextView menuSsid;
    @NonNull
    public final TextView menuSyncFolder;
    @NonNull
    public final TextView txtConnecting;

    /**
     * The subclass passes the views in the order outlook, ssid, folder, connecting. That differs
     * from their slot order in the bindings array, which is 4, 2, 3, 1.
     */
    protected MenuPcSyncBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView menuOutlookSync, TextView menuSsid, TextView menuSyncFolder, TextView txtConnecting
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.menuOutlookSync = menuOutlookSync;
        this.menuSsid = menuSsid;
        this.menuSyncFolder = menuSyncFolder;
        this.txtConnecting = txtConnecting;
    }
    @NonNull
    public static MenuPcSyncBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MenuPcSyncBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal picks the binding class by layout id, so the cast holds only for
        // menu_pc_sync.
        return (MenuPcSyncBinding)inflateInternal(inflater, R.layout.menu_pc_sync, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static MenuPcSyncBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MenuPcSyncBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Detached inflation: there is no parent and the root is not attached.
        return (MenuPcSyncBinding)inflateInternal(inflater, R.layout.menu_pc_sync, null, false, bindingComponent);
    }
    @NonNull
    public static MenuPcSyncBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MenuPcSyncBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Wraps a view already inflated from menu_pc_sync.
        return (MenuPcSyncBinding)bind(bindingComponent, view, R.layout.menu_pc_sync);
    }
}
