/*
 * Declares the typed view binding for the PC restore result screen. It holds the seven views the
 * layout exposes by id and the bound activity. Its static inflate and bind methods create an
 * instance from the pc_restore_result_activity layout. A caller inflates or binds first, then
 * passes an activity through setActivity so that the concrete subclass can fill these views and
 * route clicks to it.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.pc.PcRestoreResultActivity;

public abstract class PcRestoreResultActivityBinding extends ViewDataBinding {
    /**
     * The subclass sets this button's visibility and click handler from the bound activity's
     * state.
     */
    @NonNull
    public final Button btnTop;
    @NonNull
    public final LinearLayout layoutAppInstall;
    @NonNull
    public final LinearLayout layoutResultDetail;
    @NonNull
    public final LinearLayout layoutSuccess;
    @NonNull
    public final TableLayout tableResultDetail;
    @NonNull
    public final TextView txtErrorMessage;
    @NonNull
    public final TextView txtResultDetail;
    /**
     * Holds the last activity given to setActivity, and may be null. The subclass reads it both
     * when refreshing views and when a click arrives.
     */
    @Bindable
    protected PcRestoreResultActivity mActivity;

    /**
     * Receives views already found in the inflated hierarchy. The subclass chooses which array
     * slot feeds each parameter, so this parameter order must match its call.
     */
    protected PcRestoreResultActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button btnTop, LinearLayout layoutAppInstall, LinearLayout layoutResultDetail
        , LinearLayout layoutSuccess, TableLayout tableResultDetail, TextView txtErrorMessage
        , TextView txtResultDetail) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnTop = btnTop;
        this.layoutAppInstall = layoutAppInstall;
        this.layoutResultDetail = layoutResultDetail;
        this.layoutSuccess = layoutSuccess;
        this.tableResultDetail = tableResultDetail;
        this.txtErrorMessage = txtErrorMessage;
        this.txtResultDetail = txtResultDetail;
    }

    /**
     * The subclass implementation stores the activity, marks the bindings dirty and schedules a
     * refresh rather than updating views at once.
     */
    public abstract void setActivity(@Nullable PcRestoreResultActivity activity);

    @Nullable
    public PcRestoreResultActivity getActivity() {
        return mActivity;
    }

    /**
     * Uses the default binding component. With attachToRoot true, the inflated hierarchy is added
     * under root.
     */
    @NonNull
    public static PcRestoreResultActivityBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PcRestoreResultActivityBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable Object _bindingComponent) {
        // The cast holds because inflateInternal builds the binding registered for this layout id.
        return (PcRestoreResultActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.pc_restore_result_activity, root, attachToRoot, _bindingComponent);
    }

    @NonNull
    public static PcRestoreResultActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PcRestoreResultActivityBinding inflate(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable Object _bindingComponent) {
        return ViewDataBinding.<PcRestoreResultActivityBinding>inflateInternal(inflater, R.layout.pc_restore_result_activity, null, false, _bindingComponent);
    }

    /**
     * Wraps a view already inflated from pc_restore_result_activity instead of inflating a new
     * one. The view must come from this layout.
     */
    @NonNull
    public static PcRestoreResultActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PcRestoreResultActivityBinding bind(@NonNull View view, @android.support.annotation.Nullable Object _bindingComponent) {
        return (PcRestoreResultActivityBinding)bind(_bindingComponent, view, R.layout.pc_restore_result_activity);
    }
}
