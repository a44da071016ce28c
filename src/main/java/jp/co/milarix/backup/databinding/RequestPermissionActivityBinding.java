/*
 * Declares the binding for the request_permission_activity layout, which exposes no views by id
 * and carries only the activity variable. The static inflate and bind methods build or attach an
 * instance for that layout. A concrete subclass implements setActivity to store the activity and
 * schedule a refresh.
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
import jp.co.milarix.backup.ui.activities.RequestPermissionActivity;

public abstract class RequestPermissionActivityBinding extends ViewDataBinding {
    /**
     * Null until setActivity is called. getActivity returns it as stored.
     */
    @Bindable
    protected RequestPermissionActivity mActivity;

    /**
     * Takes no view parameters because the layout exposes none by id.
     */
    protected RequestPermissionActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    /**
     * Abstract, so storing the activity and scheduling the refresh happen in the subclass.
     */
    public abstract void setActivity(@Nullable RequestPermissionActivity activity);

    @Nullable
    public RequestPermissionActivity getActivity() {
        return mActivity;
    }

    /**
     * Uses the default binding component. With attachToRoot true, the result is added under root.
     */
    @NonNull
    public static RequestPermissionActivityBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RequestPermissionActivityBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable Object _bindingComponent) {
        // The cast holds because inflateInternal builds the binding registered for this layout id.
        return (RequestPermissionActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.request_permission_activity, root, attachToRoot, _bindingComponent);
    }

    @NonNull
    public static RequestPermissionActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent view and without attaching.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RequestPermissionActivityBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable Object _bindingComponent) {
        return ViewDataBinding.<RequestPermissionActivityBinding>inflateInternal(inflater, R.layout.request_permission_activity, null, false, _bindingComponent);
    }

    /**
     * Binds a view already inflated from request_permission_activity rather than inflating a new
     * one.
     */
    @NonNull
    public static RequestPermissionActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RequestPermissionActivityBinding bind(@NonNull View view, @android.support.annotation.Nullable Object _bindingComponent) {
        return (RequestPermissionActivityBinding)bind(_bindingComponent, view, R.layout.request_permission_activity);
    }
}
