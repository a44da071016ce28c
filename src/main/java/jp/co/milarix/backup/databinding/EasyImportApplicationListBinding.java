/*
 * Declares typed handles for the easy_import_application_list layout's checkbox and list, the
 * activity variable their clicks go to, and static factories that inflate or bind that layout; the
 * concrete subclass supplies setActivity and the binding pass.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.easy.ImportApplicationListActivity;

public abstract class EasyImportApplicationListBinding extends android.databinding.ViewDataBinding {
    @Bindable
    protected ImportApplicationListActivity mActivity;

    public final CheckBox chkSelectApkAll;
    public final ListView listApp;
    /**
     * The subclass passes the views in already cast; both fields are final, so the handles never
     * change after construction.
     */
    protected EasyImportApplicationListBinding(Object _bindingComponent, View _root,
        int _localFieldCount, CheckBox chkSelectApkAll, ListView listApp) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chkSelectApkAll = chkSelectApkAll;
        this.listApp = listApp;
    }
    public ImportApplicationListActivity getActivity() {
        // Null until setActivity is called.
        return mActivity;
    }

    public abstract void setActivity(ImportApplicationListActivity Activity);

    public static EasyImportApplicationListBinding inflate(LayoutInflater inflater) {
        // Passes the default component; the overloads that take a component are deprecated.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static EasyImportApplicationListBinding inflate(LayoutInflater inflater, Object component) {
        // A null parent with attachToRoot false leaves the inflated tree detached for the caller
        // to place.
        return (EasyImportApplicationListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.easy_import_application_list, null, false, component);
    }
    public static EasyImportApplicationListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static EasyImportApplicationListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // With attachToRoot true the inflated view is added to root; with false, root only
        // supplies layout parameters.
        return (EasyImportApplicationListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.easy_import_application_list, root, attachToRoot, component);
    }
    public static EasyImportApplicationListBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static EasyImportApplicationListBinding bind(View view, Object component) {
        // Wraps a view already inflated from this layout instead of inflating a new one.
        return (EasyImportApplicationListBinding)bind(component, view, R.layout.easy_import_application_list);
    }
}
