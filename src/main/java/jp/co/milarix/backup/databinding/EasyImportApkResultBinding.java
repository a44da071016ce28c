/*
 * Declares the typed binding for the easy_import_apk_result layout. It has one bindable variable,
 * the ImportApkResultActivity, and exposes thirteen views as public final fields: four buttons,
 * two images, three guidance layouts and four text views. The constructor receives these views
 * from the implementation and stores them, so callers reach them without lookups. All static
 * inflate overloads resolve to the four-argument form, which hands the layout id to
 * ViewDataBinding.inflateInternal; bind attaches to an existing view of that layout. Overloads
 * lacking a component use DataBindingUtil.getDefaultComponent().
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.easy.ImportApkResultActivity;

public abstract class EasyImportApkResultBinding extends ViewDataBinding {
    @NonNull
    public final Button btnBack;
    @NonNull
    public final Button btnContinueBackup;
    @NonNull
    public final Button btnStartJsbp;
    @NonNull
    public final Button btnStartLineApp;
    @NonNull
    public final ImageView imgImportanceAppeal;
    @NonNull
    public final ImageView imgResult;
    @NonNull
    public final LinearLayout layoutContinuationPlanGuidance;
    @NonNull
    public final LinearLayout layoutJsbpGuidance;
    @NonNull
    public final LinearLayout layoutLineGuidance;
    @NonNull
    public final TextView txtClickHere;
    @NonNull
    public final TextView txtContinuationPlanGuidance;
    @NonNull
    public final TextView txtJsbpGuidance;
    @NonNull
    public final TextView txtTitle;
    @Bindable
    protected ImportApkResultActivity mActivity;

    protected EasyImportApkResultBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button btnBack
        , Button btnContinueBackup
        , Button btnStartJsbp
        , Button btnStartLineApp
        , ImageView imgImportanceAppeal
        , ImageView imgResult
        , LinearLayout layoutContinuationPlanGuidance
        , LinearLayout layoutJsbpGuidance
        , LinearLayout layoutLineGuidance
        , TextView txtClickHere
        , TextView txtContinuationPlanGuidance
        , TextView txtJsbpGuidance
        , TextView txtTitle
    ) {
        // The parent constructor runs first so the base binding state exists before the view
        // fields are assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnBack = btnBack;
        this.btnContinueBackup = btnContinueBackup;
        this.btnStartJsbp = btnStartJsbp;
        this.btnStartLineApp = btnStartLineApp;
        this.imgImportanceAppeal = imgImportanceAppeal;
        this.imgResult = imgResult;
        this.layoutContinuationPlanGuidance = layoutContinuationPlanGuidance;
        this.layoutJsbpGuidance = layoutJsbpGuidance;
        this.layoutLineGuidance = layoutLineGuidance;
        this.txtClickHere = txtClickHere;
        this.txtContinuationPlanGuidance = txtContinuationPlanGuidance;
        this.txtJsbpGuidance = txtJsbpGuidance;
        this.txtTitle = txtTitle;
    }

    /**
     * Abstract so the implementation can record the change in its own dirty flags and request a
     * rebind.
     */
    public abstract void setActivity(@Nullable ImportApkResultActivity activity);

    @Nullable
    public ImportApkResultActivity getActivity() {
        return mActivity;
    }

    @NonNull
    public static EasyImportApkResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static EasyImportApkResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with attachToRoot false returns the layout detached, for the caller to
        // attach.
        return inflate(inflater, null, false, component);
    }

    @NonNull
    public static EasyImportApkResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static EasyImportApkResultBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Every inflate path ends here, so this is the one place the layout id is supplied on
        // inflation.
        return (EasyImportApkResultBinding) ViewDataBinding.inflateInternal(inflater, R.layout.easy_import_apk_result, root, attachToRoot, component);
    }

    @NonNull
    public static EasyImportApkResultBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static EasyImportApkResultBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id lets the library build the matching binding for the view before the result
        // is cast to this type.
        return (EasyImportApkResultBinding)bind(component, view, R.layout.easy_import_apk_result);
    }
}
