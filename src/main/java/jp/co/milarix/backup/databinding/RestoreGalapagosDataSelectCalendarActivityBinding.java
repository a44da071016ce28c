/*
 * Abstract binding type for the calendar selection screen: it exposes the ListView list and the
 * bindable activity variable. The static inflate overloads use the
 * restore_galapagos_data_select_calendar_activity layout, and the bind overloads attach to an
 * existing view; the overloads without a component argument use DataBindingUtil's default
 * component. The subclass supplies setActivity.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import jp.co.milarix.backup.R;

public abstract class RestoreGalapagosDataSelectCalendarActivityBinding extends android.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.ListView list;
    // variables
    @Bindable
    protected jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataSelectCalendarActivity mActivity;

    /**
     * The list view is found by the subclass and handed in so that callers can reach it without a
     * lookup by id.
     */
    protected RestoreGalapagosDataSelectCalendarActivityBinding(Object bindingComponent, View root, int localFieldCount, ListView list) {
        super(bindingComponent, root, localFieldCount);
        this.list = list;
    }
    /**
     * Abstract because storing the activity must also mark the binding dirty and request a rebind,
     * which the subclass does.
     */
    public abstract void setActivity(@Nullable jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataSelectCalendarActivity Activity);
    public jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataSelectCalendarActivity getActivity() {
        return mActivity;
    }
    @NonNull
    public static RestoreGalapagosDataSelectCalendarActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RestoreGalapagosDataSelectCalendarActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // With attachToRoot set to false, root only supplies layout parameters.
        return (RestoreGalapagosDataSelectCalendarActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.restore_galapagos_data_select_calendar_activity, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static RestoreGalapagosDataSelectCalendarActivityBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RestoreGalapagosDataSelectCalendarActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates without a parent, so the caller must add the returned root view to a hierarchy.
        return (RestoreGalapagosDataSelectCalendarActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.restore_galapagos_data_select_calendar_activity, null, false, bindingComponent);
    }
    @NonNull
    public static RestoreGalapagosDataSelectCalendarActivityBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RestoreGalapagosDataSelectCalendarActivityBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Binds to a view tree already inflated from the same layout.
        return (RestoreGalapagosDataSelectCalendarActivityBinding)bind(bindingComponent, view, R.layout.restore_galapagos_data_select_calendar_activity);
    }
}
