/*
 * Declares the typed handle for the restore_menu_activity layout: one CheckBox field and two
 * bindable variables, the restore info and the owning activity, whose abstract setters a subclass
 * implements. The inflate overloads create the layout through ViewDataBinding.inflateInternal, and
 * the bind overloads wrap a view already inflated from it. Each casts the result to this type, and
 * the overloads without a component use DataBindingUtil.getDefaultComponent().
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.RestoreMenuActivity;
import jp.co.milarix.backup.util.OnMemoryRestoreInfo;

public abstract class RestoreMenuActivityBinding extends android.databinding.ViewDataBinding {

    /**
     * Exposed through setRestoreInfo and getRestoreInfo rather than through accessors named after
     * the field.
     */
    @Bindable
    protected OnMemoryRestoreInfo mOnMemoryRestoreInfo;
    @Bindable
    protected RestoreMenuActivity mActivity;
    /**
     * The one view this type exposes directly; it is fixed at construction.
     */
    public final CheckBox checkBox;

    protected RestoreMenuActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CheckBox checkBox) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkBox = checkBox;
    }
    public abstract void setRestoreInfo(OnMemoryRestoreInfo OnMemoryRestoreInfo);
    public OnMemoryRestoreInfo getRestoreInfo() {
        return mOnMemoryRestoreInfo;
    }
    public abstract void setActivity(RestoreMenuActivity Activity);
    public RestoreMenuActivity getActivity() {
        return mActivity;
    }
    public static RestoreMenuActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreMenuActivityBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        return (RestoreMenuActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.restore_menu_activity, null, false, bindingComponent);
    }
    public static RestoreMenuActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreMenuActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // With attachToRoot false, root only supplies layout parameters; with true, the inflated
        // view is also added to it.
        return (RestoreMenuActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.restore_menu_activity, root, attachToRoot, bindingComponent);
    }
    public static RestoreMenuActivityBinding bind(View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreMenuActivityBinding bind(View view, Object bindingComponent) {
        // The view must come from restore_menu_activity, since the layout id passed here selects
        // which binding is built.
        return (RestoreMenuActivityBinding)bind(bindingComponent, view, jp.co.milarix.backup.R.layout.restore_menu_activity);
    }
}
