/*
 * Declares the typed binding for the day-picking dialog layout. It exposes the NumberPicker and
 * message TextView by id and holds the bound activity. Its static inflate and bind methods build
 * an instance from pick_day_dialog_activity. A caller then hands over the activity with
 * setActivity, so the subclass can route the dialog's two button clicks to it.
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
import jp.co.milarix.backup.ui.dialog.PickDayDialogActivity;
import jp.co.milarix.widget.NumberPicker;

public abstract class PickDayDialogActivityBinding extends ViewDataBinding {
    /**
     * No binding writes to this picker, so its value is left to whoever holds this binding.
     */
    @NonNull
    public final NumberPicker num;
    @NonNull
    public final TextView txtMessage;
    /**
     * Receives the dialog's button events through its click handlers. It is null until setActivity
     * is called.
     */
    @Bindable
    protected PickDayDialogActivity mActivity;

    /**
     * The parameter order must match the slots the subclass passes: picker first, then message.
     */
    protected PickDayDialogActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , NumberPicker num, TextView txtMessage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.num = num;
        this.txtMessage = txtMessage;
    }

    /**
     * The subclass implementation records a dirty bit and schedules a rebind.
     */
    public abstract void setActivity(@Nullable PickDayDialogActivity activity);

    @Nullable
    public PickDayDialogActivity getActivity() {
        return mActivity;
    }

    /**
     * Uses the default binding component. With attachToRoot true, the result is added under root.
     */
    @NonNull
    public static PickDayDialogActivityBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PickDayDialogActivityBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable Object _bindingComponent) {
        // The cast holds because inflateInternal builds the binding registered for this layout id.
        return (PickDayDialogActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.pick_day_dialog_activity, root, attachToRoot, _bindingComponent);
    }

    @NonNull
    public static PickDayDialogActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent view and without attaching.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PickDayDialogActivityBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable Object _bindingComponent) {
        return ViewDataBinding.<PickDayDialogActivityBinding>inflateInternal(inflater, R.layout.pick_day_dialog_activity, null, false, _bindingComponent);
    }

    /**
     * Binds an existing view that was inflated from pick_day_dialog_activity rather than inflating
     * a new one.
     */
    @NonNull
    public static PickDayDialogActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PickDayDialogActivityBinding bind(@NonNull View view, @android.support.annotation.Nullable Object _bindingComponent) {
        return (PickDayDialogActivityBinding)bind(_bindingComponent, view, R.layout.pick_day_dialog_activity);
    }
}
