/*
 * Declares the typed handle for the restore_online_file_select_activity layout: a ListView named
 * list and two bindable variables, the online file-info list and the owning activity, whose
 * abstract setters a subclass implements. The inflate overloads build the layout with
 * ViewDataBinding.inflateInternal, and the bind overloads wrap a view already inflated from it.
 * Each one casts the result to this type, and those without a component argument pass
 * DataBindingUtil.getDefaultComponent().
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
import jp.co.milarix.backup.ui.activities.RestoreOnlineFileSelectActivity;
import jp.co.milarix.backup.util.OnlineStorageFileInfo;

public abstract class RestoreOnlineFileSelectActivityBinding extends android.databinding.ViewDataBinding {

    /**
     * The getter returns this field as it stands, null included; what the setter stores here is up
     * to the subclass.
     */
    @Bindable
    protected ArrayList<OnlineStorageFileInfo> mOnlineStorageFileInfoList;
    @Bindable
    protected RestoreOnlineFileSelectActivity mActivity;
    /**
     * Fixed at construction from the argument the subclass passes.
     */
    public final ListView list;

    protected RestoreOnlineFileSelectActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ListView list) {
        super(_bindingComponent, _root, _localFieldCount);
        this.list = list;
    }
    /**
     * Abstract so the concrete class can flag the change and schedule a rebind as well as store
     * the value.
     */
    public abstract void setOnlineStorageFileInfoList(ArrayList<OnlineStorageFileInfo> OnlineStorageFileInfoList);
    public ArrayList<OnlineStorageFileInfo> getOnlineStorageFileInfoList() {
        return mOnlineStorageFileInfoList;
    }
    public abstract void setActivity(RestoreOnlineFileSelectActivity Activity);
    public RestoreOnlineFileSelectActivity getActivity() {
        return mActivity;
    }
    public static RestoreOnlineFileSelectActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreOnlineFileSelectActivityBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        return (RestoreOnlineFileSelectActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.restore_online_file_select_activity, null, false, bindingComponent);
    }
    public static RestoreOnlineFileSelectActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreOnlineFileSelectActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // With attachToRoot true, the inflated view is also added to root; with false, root only
        // supplies layout parameters.
        return (RestoreOnlineFileSelectActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.restore_online_file_select_activity, root, attachToRoot, bindingComponent);
    }
    public static RestoreOnlineFileSelectActivityBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreOnlineFileSelectActivityBinding bind(View view, Object bindingComponent) {
        // The layout id tells the library which binding to build, so the view must come from
        // restore_online_file_select_activity.
        return (RestoreOnlineFileSelectActivityBinding)bind(bindingComponent, view, jp.co.milarix.backup.R.layout.restore_online_file_select_activity);
    }
}
