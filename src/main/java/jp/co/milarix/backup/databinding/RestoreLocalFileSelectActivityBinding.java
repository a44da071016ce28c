/*
 * Declares the typed handle for the restore_local_file_select_activity layout. It exposes the
 * ListView named list and two bindable variables: the file-info list and the owning activity. A
 * subclass turns those variables into view updates through the abstract setters. The static
 * inflate overloads build the layout through ViewDataBinding.inflateInternal, and the bind
 * overloads attach to a view already inflated from that layout. Both cast the result to this type,
 * and the overloads without a component argument pass DataBindingUtil.getDefaultComponent().
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.RestoreLocalFileSelectActivity;
import jp.co.milarix.backup.util.LocalStorageFileInfo;

public abstract class RestoreLocalFileSelectActivityBinding extends android.databinding.ViewDataBinding {

    /**
     * The subclass reads this on each binding pass, and the getter returns whatever was last
     * stored here, null included.
     */
    @Bindable
    protected ArrayList<LocalStorageFileInfo> mLocalStorageFileInfoList;
    @Bindable
    protected RestoreLocalFileSelectActivity mActivity;
    /**
     * Assigned once in the constructor and never changed, so callers can keep the reference for
     * the binding's whole lifetime.
     */
    public final ListView list;

    protected RestoreLocalFileSelectActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ListView list) {
        super(_bindingComponent, _root, _localFieldCount);
        this.list = list;
    }
    /**
     * Abstract so that the concrete binding can mark its dirty state and schedule a rebind as well
     * as store the field.
     */
    public abstract void setLocalStorageFileInfoList(ArrayList<LocalStorageFileInfo> LocalStorageFileInfoList);
    public ArrayList<LocalStorageFileInfo> getLocalStorageFileInfoList() {
        return mLocalStorageFileInfoList;
    }
    public abstract void setActivity(RestoreLocalFileSelectActivity Activity);
    public RestoreLocalFileSelectActivity getActivity() {
        return mActivity;
    }
    public static RestoreLocalFileSelectActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreLocalFileSelectActivityBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        // Inflated with no parent and not attached, so the caller must add the returned root view
        // to a hierarchy itself.
        return (RestoreLocalFileSelectActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.restore_local_file_select_activity, null, false, bindingComponent);
    }
    public static RestoreLocalFileSelectActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreLocalFileSelectActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (RestoreLocalFileSelectActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.restore_local_file_select_activity, root, attachToRoot, bindingComponent);
    }
    public static RestoreLocalFileSelectActivityBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreLocalFileSelectActivityBinding bind(View view, Object bindingComponent) {
        // The layout id lets the library build the binding that belongs to this layout for the
        // given view.
        return (RestoreLocalFileSelectActivityBinding)bind(bindingComponent, view, jp.co.milarix.backup.R.layout.restore_local_file_select_activity);
    }
}
