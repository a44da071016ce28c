/*
 * Declares the typed binding for the device-id takeover confirmation layout,
 * R.layout.confirm_takeover_device_id_dialog_activity. It keeps the bindable activity reference,
 * and its static factories inflate the layout or attach to an existing view through
 * ViewDataBinding.inflateInternal or bind. The default DataBindingComponent is used unless a
 * caller passes one, and each result is cast to this type. The subclass implements setActivity,
 * which callers should invoke after inflating so button clicks reach an activity.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.ConfirmTakeoverDeviceIdDialogActivity;

public abstract class ConfirmTakeoverDeviceIdDialogActivityBinding extends ViewDataBinding {
    @Bindable
    protected ConfirmTakeoverDeviceIdDialogActivity mActivity;

    protected ConfirmTakeoverDeviceIdDialogActivityBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    public abstract void setActivity(ConfirmTakeoverDeviceIdDialogActivity activity);
    public ConfirmTakeoverDeviceIdDialogActivity getActivity() {
        return mActivity;
    }
    /**
     * Uses the default component. With attachToRoot false, root only provides layout parameters
     * and the view stays detached.
     */
    public static ConfirmTakeoverDeviceIdDialogActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConfirmTakeoverDeviceIdDialogActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (ConfirmTakeoverDeviceIdDialogActivityBinding)inflateInternal(inflater, R.layout.confirm_takeover_device_id_dialog_activity, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates with a null parent and no attachment, so no container layout parameters are applied
     * to the root view.
     */
    public static ConfirmTakeoverDeviceIdDialogActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConfirmTakeoverDeviceIdDialogActivityBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        return (ConfirmTakeoverDeviceIdDialogActivityBinding)inflateInternal(inflater, R.layout.confirm_takeover_device_id_dialog_activity, null, false, bindingComponent);
    }
    /**
     * Wraps a view already inflated from this layout. The layout id tells the library which
     * binding class to build.
     */
    public static ConfirmTakeoverDeviceIdDialogActivityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConfirmTakeoverDeviceIdDialogActivityBinding bind(View view, Object bindingComponent) {
        return (ConfirmTakeoverDeviceIdDialogActivityBinding)bind(bindingComponent, view, R.layout.confirm_takeover_device_id_dialog_activity);
    }
}
