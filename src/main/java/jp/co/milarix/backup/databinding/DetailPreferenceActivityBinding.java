/*
 * Declares the typed binding for the detail_preference_activity layout. It holds one
 * DetailPreferenceActivity variable, which the layout's click handlers call into. All static
 * inflate overloads funnel into the four-argument form, which passes the layout id to
 * ViewDataBinding.inflateInternal; the bind overloads instead attach a binding to a view already
 * inflated from that layout. Overloads without a component argument supply
 * DataBindingUtil.getDefaultComponent(). The setter is abstract so the concrete class can mark
 * itself dirty and schedule a rebind when the activity changes.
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
import jp.co.milarix.backup.ui.preference.DetailPreferenceActivity;

public abstract class DetailPreferenceActivityBinding extends ViewDataBinding {
    @Bindable
    protected DetailPreferenceActivity mActivity;

    protected DetailPreferenceActivityBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setActivity(@Nullable DetailPreferenceActivity activity);

    @Nullable
    public DetailPreferenceActivity getActivity() {
        return mActivity;
    }

    @NonNull
    public static DetailPreferenceActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DetailPreferenceActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with attachToRoot false returns the inflated layout detached, leaving the
        // caller to place it in a view hierarchy.
        return inflate(inflater, null, false, component);
    }

    @NonNull
    public static DetailPreferenceActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DetailPreferenceActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (DetailPreferenceActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.detail_preference_activity, root, attachToRoot, component);
    }

    @NonNull
    public static DetailPreferenceActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DetailPreferenceActivityBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id tells the library which binding to build for the view, and the result is
        // then cast to this type.
        return (DetailPreferenceActivityBinding)bind(component, view, R.layout.detail_preference_activity);
    }
}
