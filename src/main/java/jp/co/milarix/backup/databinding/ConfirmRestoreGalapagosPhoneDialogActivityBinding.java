/*
 * Declares the typed binding for the restore confirmation dialog layout. It holds the bindable
 * activity reference and offers static factories that inflate or attach
 * R.layout.confirm_restore_galapagos_phone_dialog_activity. Every factory ends in
 * ViewDataBinding.inflateInternal or bind with that layout id, using the default
 * DataBindingComponent unless one is given, and casts the result to this type. The subclass
 * supplies setActivity and the view wiring, so callers inflate first and then call setActivity to
 * give the click handlers a target.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.ConfirmRestoreGalapagosPhoneDialogActivity;

public abstract class ConfirmRestoreGalapagosPhoneDialogActivityBinding extends ViewDataBinding {
    @Bindable
    protected ConfirmRestoreGalapagosPhoneDialogActivity mActivity;

    protected ConfirmRestoreGalapagosPhoneDialogActivityBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    public abstract void setActivity(ConfirmRestoreGalapagosPhoneDialogActivity activity);
    public ConfirmRestoreGalapagosPhoneDialogActivity getActivity() {
        return mActivity;
    }
    /**
     * Uses the default component. When attachToRoot is true the inflated view is added to root;
     * otherwise root only supplies layout parameters.
     */
    public static ConfirmRestoreGalapagosPhoneDialogActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConfirmRestoreGalapagosPhoneDialogActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (ConfirmRestoreGalapagosPhoneDialogActivityBinding)inflateInternal(inflater, R.layout.confirm_restore_galapagos_phone_dialog_activity, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates with no parent, so the root view gets no layout parameters from a container and is
     * not attached anywhere.
     */
    public static ConfirmRestoreGalapagosPhoneDialogActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConfirmRestoreGalapagosPhoneDialogActivityBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        return (ConfirmRestoreGalapagosPhoneDialogActivityBinding)inflateInternal(inflater, R.layout.confirm_restore_galapagos_phone_dialog_activity, null, false, bindingComponent);
    }
    /**
     * Builds a binding for a view already inflated from this layout. The layout id decides which
     * binding class the library creates for that view.
     */
    public static ConfirmRestoreGalapagosPhoneDialogActivityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ConfirmRestoreGalapagosPhoneDialogActivityBinding bind(View view, Object bindingComponent) {
        return (ConfirmRestoreGalapagosPhoneDialogActivityBinding)bind(bindingComponent, view, R.layout.confirm_restore_galapagos_phone_dialog_activity);
    }
}
