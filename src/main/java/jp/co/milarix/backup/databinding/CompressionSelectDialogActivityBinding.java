/*
 * Gives typed access to the decision button and the two compression radio buttons of the
 * compression_select_dialog_activity layout, and declares three bindable variables: the dialog
 * activity, a CompressionInfo and a fromRestore flag. Callers create it through the static inflate
 * or bind factories, then supply the variables through the abstract setters that a subclass
 * implements. The getters return the protected fields as stored. Factories without a component
 * argument pass DataBindingUtil's default component to their deprecated overloads.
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

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.entity.CompressionInfo;
import jp.co.milarix.backup.ui.dialog.CompressionSelectDialogActivity;

public abstract class CompressionSelectDialogActivityBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.Button btnDecision;
    @NonNull
    public final android.widget.RadioButton radioDoCompress;
    @NonNull
    public final android.widget.RadioButton radioDoNotCompress;
    @Bindable
    protected CompressionSelectDialogActivity mActivity;
    /**
     * Null until setInfo is called with a value.
     */
    @Bindable
    protected CompressionInfo mInfo;
    /**
     * A primitive, so it reads false until setFromRestore is called, and unlike the other two
     * variables it cannot be null.
     */
    @Bindable
    protected boolean mFromRestore;

    /**
     * The three view fields are final and set only here, before any variable can be bound.
     */
    protected CompressionSelectDialogActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
        android.widget.Button btnDecision,
        android.widget.RadioButton radioDoCompress,
        android.widget.RadioButton radioDoNotCompress
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnDecision = btnDecision;
        this.radioDoCompress = radioDoCompress;
        this.radioDoNotCompress = radioDoNotCompress;
    }
    public abstract void setActivity(@Nullable CompressionSelectDialogActivity Activity);
    @Nullable
    public CompressionSelectDialogActivity getActivity() {
        return mActivity;
    }
    public abstract void setInfo(@Nullable CompressionInfo Info);
    @Nullable
    public CompressionInfo getInfo() {
        return mInfo;
    }
    public abstract void setFromRestore(boolean FromRestore);
    public boolean getFromRestore() {
        return mFromRestore;
    }

    @NonNull
    public static CompressionSelectDialogActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Passing null for root with attachToRoot false gives a detached view; true adds the layout
     * under root.
     */
    @NonNull
    @Deprecated
    public static CompressionSelectDialogActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<CompressionSelectDialogActivityBinding>inflateInternal(inflater, R.layout.compression_select_dialog_activity, root, attachToRoot, component);
    }
    @NonNull
    public static CompressionSelectDialogActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CompressionSelectDialogActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<CompressionSelectDialogActivityBinding>inflateInternal(inflater, R.layout.compression_select_dialog_activity, null, false, component);
    }
    public static CompressionSelectDialogActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Returns the binding for a view inflated from compression_select_dialog_activity, cast to
     * this type.
     */
    @Deprecated
    public static CompressionSelectDialogActivityBinding bind(@NonNull View view, @Nullable Object component) {
        return (CompressionSelectDialogActivityBinding)bind(component, view, R.layout.compression_select_dialog_activity);
    }
}
