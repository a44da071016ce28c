/*
 * Holds the typed view references and the bindable activity for the restore result layout, plus
 * static factories that inflate or bind that layout. A concrete subclass looks up the views,
 * passes them to the constructor and implements setActivity. inflate and bind both work on the
 * layout resource restore_result_activity.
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

import jp.co.milarix.backup.ui.activities.RestoreResultActivity;

public abstract class RestoreResultActivityBinding extends ViewDataBinding {
    @NonNull
    public final Button btnTop;
    @NonNull
    public final LinearLayout layoutAppInstall;
    @NonNull
    public final LinearLayout layoutFailed;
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
     * Null until setActivity is called; getActivity returns it unchanged.
     */
    @Bindable
    protected RestoreResultActivity mActivity;
    protected RestoreResultActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button btnTop
        , LinearLayout layoutAppInstall
        , LinearLayout layoutFailed
        , LinearLayout layoutResultDetail
        , LinearLayout layoutSuccess
        , TableLayout tableResultDetail
        , TextView txtErrorMessage
        , TextView txtResultDetail
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnTop = btnTop;
        this.layoutAppInstall = layoutAppInstall;
        this.layoutFailed = layoutFailed;
        this.layoutResultDetail = layoutResultDetail;
        this.layoutSuccess = layoutSuccess;
        this.tableResultDetail = tableResultDetail;
        this.txtErrorMessage = txtErrorMessage;
        this.txtResultDetail = txtResultDetail;
    }
    /**
     * Abstract, so the concrete binding decides what storing the activity triggers. The getter
     * only reads mActivity.
     */
    public abstract void setActivity(@Nullable RestoreResultActivity Activity);
    @Nullable
    public RestoreResultActivity getActivity() {
        return mActivity;
    }
    @NonNull
    public static RestoreResultActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Both non-deprecated inflate overloads pass DataBindingUtil's default component, so any
        // binding adapters supplied through that component apply here.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RestoreResultActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<RestoreResultActivityBinding>inflateInternal(inflater, jp.co.milarix.backup.R.layout.restore_result_activity, root, attachToRoot, component);
    }
    @NonNull
    public static RestoreResultActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RestoreResultActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Uses no parent and no attaching, so the caller must add the returned root view to a
        // container itself.
        return ViewDataBinding.<RestoreResultActivityBinding>inflateInternal(inflater, jp.co.milarix.backup.R.layout.restore_result_activity, null, false, component);
    }
    public static RestoreResultActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreResultActivityBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from restore_result_activity.
        return (RestoreResultActivityBinding)bind(component, view, jp.co.milarix.backup.R.layout.restore_result_activity);
    }
}
