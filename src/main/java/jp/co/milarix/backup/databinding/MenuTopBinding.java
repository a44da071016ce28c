/*
 * Binds the menu_top layout and exposes four text views: detailPreference, helpPreference,
 * inquiryPreference and policyPreference. No data variables are declared, so these fields are how
 * callers reach the views. Each inflate and bind overload ends in ViewDataBinding with the
 * menu_top resource and casts the result to this type. DataBindingUtil's default component is used
 * when none is given.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.milarix.backup.R;

public abstract class MenuTopBinding extends ViewDataBinding {
    @NonNull
    public final TextView detailPreference;
    @NonNull
    public final TextView helpPreference;
    @NonNull
    public final TextView inquiryPreference;
    @NonNull
    public final TextView policyPreference;

    /**
     * The subclass passes slots 1 to 4 of the bindings array in this same order.
     */
    protected MenuTopBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView detailPreference, TextView helpPreference, TextView inquiryPreference, TextView policyPreference
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.detailPreference = detailPreference;
        this.helpPreference = helpPreference;
        this.inquiryPreference = inquiryPreference;
        this.policyPreference = policyPreference;
    }
    @NonNull
    public static MenuTopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MenuTopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast relies on the layout id selecting this binding class.
        return (MenuTopBinding)inflateInternal(inflater, R.layout.menu_top, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static MenuTopBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MenuTopBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates detached, with no parent.
        return (MenuTopBinding)inflateInternal(inflater, R.layout.menu_top, null, false, bindingComponent);
    }
    @NonNull
    public static MenuTopBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static MenuTopBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Wraps a view already inflated from menu_top.
        return (MenuTopBinding)bind(bindingComponent, view, R.layout.menu_top);
    }
}
