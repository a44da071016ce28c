/*
 * Declares the binding for the Galapagos restore detail setting layout, which holds three bindable
 * variables and exposes no views: the activity, a restore info object and an int select-all state.
 * Subclasses implement the three setters; each getter returns the field its setter wrote. The
 * static factories pass the default component from DataBindingUtil to deprecated overloads. Those
 * overloads inflate or bind the layout resource restore_galapagos_data_detail_setting_activity and
 * cast the result to this type.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataDetailSettingActivity;
import jp.co.milarix.backup.util.OnMemoryGalapagosRestoreInfo;

public abstract class RestoreGalapagosDataDetailSettingActivityBinding extends android.databinding.ViewDataBinding {

    @Bindable
    protected RestoreGalapagosDataDetailSettingActivity mActivity;
    @Bindable
    protected OnMemoryGalapagosRestoreInfo mOnMemoryGalapagosRestoreInfo;
    /**
     * Being an int, this reads 0 until setSelectAllDataState is called, and the shown code puts no
     * limit on its range.
     */
    @Bindable
    protected int mSelectAllDataState;

    /**
     * Takes no view arguments, so this type exposes no views, only the three variables.
     */
    protected RestoreGalapagosDataDetailSettingActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    public abstract void setActivity(RestoreGalapagosDataDetailSettingActivity Activity);
    public RestoreGalapagosDataDetailSettingActivity getActivity() {
        return mActivity;
    }
    public abstract void setOnMemoryGalapagosRestoreInfo(OnMemoryGalapagosRestoreInfo OnMemoryGalapagosRestoreInfo);
    public OnMemoryGalapagosRestoreInfo getOnMemoryGalapagosRestoreInfo() {
        return mOnMemoryGalapagosRestoreInfo;
    }
    /**
     * Only the subclass decides how the new value reaches the views.
     */
    public abstract void setSelectAllDataState(int SelectAllDataState);
    public int getSelectAllDataState() {
        return mSelectAllDataState;
    }

    /**
     * attachToRoot decides whether the inflated layout is added to root.
     */
    public static RestoreGalapagosDataDetailSettingActivityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreGalapagosDataDetailSettingActivityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object component) {
        return (RestoreGalapagosDataDetailSettingActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.restore_galapagos_data_detail_setting_activity, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent view group, so the caller must attach the layout itself.
     */
    public static RestoreGalapagosDataDetailSettingActivityBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreGalapagosDataDetailSettingActivityBinding inflate(android.view.LayoutInflater inflater, Object component) {
        return (RestoreGalapagosDataDetailSettingActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.restore_galapagos_data_detail_setting_activity, null, false, component);
    }
    /**
     * Wraps an already inflated view of this layout rather than inflating a new one.
     */
    public static RestoreGalapagosDataDetailSettingActivityBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreGalapagosDataDetailSettingActivityBinding bind(android.view.View view, Object component) {
        return (RestoreGalapagosDataDetailSettingActivityBinding)bind(component, view, R.layout.restore_galapagos_data_detail_setting_activity);
    }
}
