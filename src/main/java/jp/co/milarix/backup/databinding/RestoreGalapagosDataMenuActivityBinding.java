/*
 * Declares the binding for the restore_galapagos_data_menu_activity layout, with two bindable
 * variables: the menu activity and an OnMemoryGalapagosRestoreInfo. Getters live here and the
 * setters are abstract. The static inflate and bind methods pass this layout id to
 * ViewDataBinding, which returns the concrete binding. The overloads without a component use
 * DataBindingUtil's default component.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataMenuActivity;
import jp.co.milarix.backup.util.OnMemoryGalapagosRestoreInfo;

public abstract class RestoreGalapagosDataMenuActivityBinding extends android.databinding.ViewDataBinding {

    @Bindable
    protected RestoreGalapagosDataMenuActivity mActivity;
    @Bindable
    protected OnMemoryGalapagosRestoreInfo mOnMemoryGalapagosRestoreInfo;

    /**
     * localFieldCount is the number of observable slots this binding can register listeners in;
     * the concrete subclass passes its own count.
     */
    protected RestoreGalapagosDataMenuActivityBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
    /**
     * RestoreGalapagosDataMenuActivityBindingImpl implements this by storing the value, OR-ing a
     * dirty bit and requesting a rebind.
     */
    public abstract void setActivity(RestoreGalapagosDataMenuActivity activity);

    public RestoreGalapagosDataMenuActivity getActivity() {
        return mActivity;
    }

    /**
     * The implementation also moves the property listener to the new info object, so its later
     * changes refresh the views.
     */
    public abstract void setOnMemoryGalapagosRestoreInfo(OnMemoryGalapagosRestoreInfo OnMemoryGalapagosRestoreInfo);

    public OnMemoryGalapagosRestoreInfo getOnMemoryGalapagosRestoreInfo() {
        return mOnMemoryGalapagosRestoreInfo;
    }

    @NonNull
    public static RestoreGalapagosDataMenuActivityBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Returns a view with no parent, since the overload it calls inflates with a null root and
        // attachToRoot false.
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RestoreGalapagosDataMenuActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // The cast holds because this layout id always yields a binding of this type.
        return (RestoreGalapagosDataMenuActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.restore_galapagos_data_menu_activity, null, false, bindingComponent);
    }

    @NonNull
    public static RestoreGalapagosDataMenuActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RestoreGalapagosDataMenuActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // When attachToRoot is true the inflated layout is added to root; otherwise root only
        // supplies layout parameters.
        return (RestoreGalapagosDataMenuActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.restore_galapagos_data_menu_activity, root, attachToRoot, bindingComponent);
    }

    @Nullable
    public static RestoreGalapagosDataMenuActivityBinding bind(@NonNull View view) {
        // Use this for a view already inflated from this layout; it returns null if the view
        // cannot be bound.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    @Deprecated
    public static RestoreGalapagosDataMenuActivityBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (RestoreGalapagosDataMenuActivityBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.restore_galapagos_data_menu_activity);
    }
}
