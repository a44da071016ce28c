/*
 * Declares the typed binding for the location-permission request layout. It exposes the WebView by
 * id and holds the bound activity. Its static inflate and bind methods create an instance from
 * request_location_permission_activity. setActivity then gives the subclass the activity that
 * receives the close-button click.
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
import android.webkit.WebView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.RequestLocationPermissionActivity;

public abstract class RequestLocationPermissionActivityBinding extends ViewDataBinding {
    /**
     * Found by id only. No binding here puts content into this WebView, so loading it is left to
     * the binding's holder.
     */
    @NonNull
    public final WebView webLocation;
    /**
     * Null until setActivity is called. The subclass reads it when the button is clicked.
     */
    @Bindable
    protected RequestLocationPermissionActivity mActivity;

    /**
     * Takes the WebView already located in the inflated hierarchy.
     */
    protected RequestLocationPermissionActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , WebView webLocation) {
        super(_bindingComponent, _root, _localFieldCount);
        this.webLocation = webLocation;
    }

    /**
     * The subclass implementation stores the activity, marks it dirty and schedules a rebind.
     */
    public abstract void setActivity(@Nullable RequestLocationPermissionActivity activity);

    @Nullable
    public RequestLocationPermissionActivity getActivity() {
        return mActivity;
    }

    /**
     * Uses the default binding component. With attachToRoot true, the result is added under root.
     */
    @NonNull
    public static RequestLocationPermissionActivityBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RequestLocationPermissionActivityBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable Object _bindingComponent) {
        // The cast holds because inflateInternal builds the binding registered for this layout id.
        return (RequestLocationPermissionActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.request_location_permission_activity, root, attachToRoot, _bindingComponent);
    }

    @NonNull
    public static RequestLocationPermissionActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent view and without attaching.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RequestLocationPermissionActivityBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable Object _bindingComponent) {
        return ViewDataBinding.<RequestLocationPermissionActivityBinding>inflateInternal(inflater, R.layout.request_location_permission_activity, null, false, _bindingComponent);
    }

    /**
     * Binds a view already inflated from request_location_permission_activity.
     */
    @NonNull
    public static RequestLocationPermissionActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RequestLocationPermissionActivityBinding bind(@NonNull View view, @android.support.annotation.Nullable Object _bindingComponent) {
        return (RequestLocationPermissionActivityBinding)bind(_bindingComponent, view, R.layout.request_location_permission_activity);
    }
}
