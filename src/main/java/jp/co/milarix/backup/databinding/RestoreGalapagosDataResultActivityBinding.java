/*
 * Abstract binding type for the restore result screen: it holds the five views that the layout
 * exposes by id, plus the bindable activity variable, and offers static factories. The inflate
 * overloads go through inflateInternal with the restore_galapagos_data_result_activity layout, and
 * bind attaches to a view that is already inflated. The overloads without a component argument
 * pass DataBindingUtil's default component. The subclass supplies setActivity, which updates the
 * views.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;

public abstract class RestoreGalapagosDataResultActivityBinding extends android.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.Button btnContinueRestoreMail;
    @NonNull
    public final android.widget.LinearLayout layoutResultDetail;
    @NonNull
    public final android.widget.LinearLayout layoutSuccess;
    @NonNull
    public final android.widget.TableLayout tableResultDetail;
    @NonNull
    public final android.widget.TextView txtResultDetail;
    // variables
    @Bindable
    protected jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataResultActivity mActivity;

    /**
     * The subclass passes in the views it found in the layout; localFieldCount sets how many
     * observed fields the base class keeps registrations for.
     */
    protected RestoreGalapagosDataResultActivityBinding(Object bindingComponent, View root, int localFieldCount,
            Button btnContinueRestoreMail, LinearLayout layoutResultDetail, LinearLayout layoutSuccess,
            TableLayout tableResultDetail, TextView txtResultDetail) {
        super(bindingComponent, root, localFieldCount);
        this.btnContinueRestoreMail = btnContinueRestoreMail;
        this.layoutResultDetail = layoutResultDetail;
        this.layoutSuccess = layoutSuccess;
        this.tableResultDetail = tableResultDetail;
        this.txtResultDetail = txtResultDetail;
    }
    /**
     * Abstract because storing the activity must also mark the binding dirty and request a rebind,
     * which the subclass does.
     */
    public abstract void setActivity(@Nullable jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataResultActivity Activity);
    public jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataResultActivity getActivity() {
        return mActivity;
    }
    @NonNull
    public static RestoreGalapagosDataResultActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with the default component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RestoreGalapagosDataResultActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // With attachToRoot set to false, root only supplies layout parameters and the inflated
        // view is not added to it.
        return (RestoreGalapagosDataResultActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.restore_galapagos_data_result_activity, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static RestoreGalapagosDataResultActivityBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RestoreGalapagosDataResultActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With no parent and attachToRoot set to false, the view is inflated standalone and the
        // caller must add it to a hierarchy.
        return (RestoreGalapagosDataResultActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.restore_galapagos_data_result_activity, null, false, bindingComponent);
    }
    @NonNull
    public static RestoreGalapagosDataResultActivityBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RestoreGalapagosDataResultActivityBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Binds to an existing view tree inflated from the same layout instead of inflating a new
        // one.
        return (RestoreGalapagosDataResultActivityBinding)bind(bindingComponent, view, R.layout.restore_galapagos_data_result_activity);
    }
}
