/*
 * Declares the binding for the restore detail setting layout: five text views held as final
 * fields, plus two bindable variables, the restore info and the activity. Subclasses implement the
 * two setters, and the getters return whatever the setters stored. Each static inflate or bind
 * overload without a component fetches the default component from DataBindingUtil and passes it to
 * its deprecated counterpart. That counterpart inflates or binds the layout resource
 * restore_detail_setting_activity and casts the result to this type.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.RestoreDetailSettingActivity;
import jp.co.milarix.backup.util.OnMemoryRestoreInfo;

public abstract class RestoreDetailSettingActivityBinding extends android.databinding.ViewDataBinding {

    public final android.widget.TextView btnCloud;
    public final android.widget.TextView btnSd;
    public final android.widget.TextView txtCompressImageAfterRestore;
    public final android.widget.TextView txtRestoreMethod;
    public final android.widget.TextView txtSystemSetting;
    /**
     * Protected so a subclass setter writes it directly; the getter returns null until a setter
     * has run.
     */
    @Bindable
    protected OnMemoryRestoreInfo mOnMemoryRestoreInfo;
    @Bindable
    protected RestoreDetailSettingActivity mActivity;

    /**
     * The subclass supplies these views after mapping them from the root; _localFieldCount tells
     * the base class how many observed fields it tracks.
     */
    protected RestoreDetailSettingActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView btnCloud
        , android.widget.TextView btnSd
        , android.widget.TextView txtCompressImageAfterRestore
        , android.widget.TextView txtRestoreMethod
        , android.widget.TextView txtSystemSetting
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnCloud = btnCloud;
        this.btnSd = btnSd;
        this.txtCompressImageAfterRestore = txtCompressImageAfterRestore;
        this.txtRestoreMethod = txtRestoreMethod;
        this.txtSystemSetting = txtSystemSetting;
    }
    public abstract void setOnMemoryRestoreInfo(OnMemoryRestoreInfo OnMemoryRestoreInfo);
    public OnMemoryRestoreInfo getOnMemoryRestoreInfo() {
        return mOnMemoryRestoreInfo;
    }
    public abstract void setActivity(RestoreDetailSettingActivity Activity);
    public RestoreDetailSettingActivity getActivity() {
        return mActivity;
    }

    /**
     * With attachToRoot true the inflated layout is added to root, and the binding wraps the new
     * layout either way.
     */
    public static RestoreDetailSettingActivityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreDetailSettingActivityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, Object component) {
        return (RestoreDetailSettingActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.restore_detail_setting_activity, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent and attachToRoot false, so the new layout is not added to any view
     * group.
     */
    public static RestoreDetailSettingActivityBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreDetailSettingActivityBinding inflate(android.view.LayoutInflater inflater, Object component) {
        return (RestoreDetailSettingActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.restore_detail_setting_activity, null, false, component);
    }
    /**
     * Binds a layout that is already inflated instead of creating new views.
     */
    public static RestoreDetailSettingActivityBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreDetailSettingActivityBinding bind(android.view.View view, Object component) {
        return (RestoreDetailSettingActivityBinding)bind(component, view, R.layout.restore_detail_setting_activity);
    }
}
