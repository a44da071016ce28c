/*
 * Holds typed handles for the 22 views of the easy_import_result layout, the ImportResultActivity
 * variable their clicks go to, and static factories that inflate or bind that layout. A subclass
 * hands the views to the constructor in a fixed order and implements setActivity; because the
 * fields are final, each handle is fixed once the binding exists.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.easy.ImportResultActivity;

public abstract class EasyImportResultBinding extends android.databinding.ViewDataBinding {
    /**
     * Written by the subclass's setActivity, which also raises change id 2; getActivity reads it
     * back.
     */
    @Bindable
    protected ImportResultActivity mActivity;

    /**
     * The six buttons, plus txtResultDetail, are the views that receive click listeners; the rest
     * are handles with no listener.
     */
    public final Button btnAppInstall;
    public final Button btnBack;
    public final Button btnContinueBackup;
    public final Button btnPhotoAppInstall;
    public final Button btnStartLineApp;
    public final Button btnTop;
    public final ImageView imgResult;
    public final LinearLayout layoutAppInstall;
    public final LinearLayout layoutContinuationGuidance;
    public final LinearLayout layoutGuidance;
    public final LinearLayout layoutJsbpGuidance;
    public final LinearLayout layoutLineGuidance;
    public final LinearLayout layoutResultDetail;
    /**
     * This Space is the support-library widget imported above, not android.widget.Space.
     */
    public final Space space;
    public final TableLayout tableResultDetail;
    public final TextView txtAppInstallSummary;
    public final TextView txtClickHere;
    public final TextView txtHasError;
    public final TextView txtPhotoAppInstallSummary;
    public final TextView txtResultDetail;
    public final TextView txtSizeOverError;
    public final TextView txtTitle;
    /**
     * Arguments are assigned by position, so callers must pass them in exactly this order;
     * swapping two views of the same type still compiles but puts the wrong view in a field.
     */
    protected EasyImportResultBinding(Object _bindingComponent, View _root,
        int _localFieldCount, Button btnAppInstall, Button btnBack,
        Button btnContinueBackup, Button btnPhotoAppInstall,
        Button btnStartLineApp, Button btnTop, ImageView imgResult,
        LinearLayout layoutAppInstall, LinearLayout layoutContinuationGuidance,
        LinearLayout layoutGuidance, LinearLayout layoutJsbpGuidance,
        LinearLayout layoutLineGuidance, LinearLayout layoutResultDetail,
        Space space, TableLayout tableResultDetail,
        TextView txtAppInstallSummary, TextView txtClickHere,
        TextView txtHasError, TextView txtPhotoAppInstallSummary,
        TextView txtResultDetail, TextView txtSizeOverError,
        TextView txtTitle) {
        // _localFieldCount is how many observable fields the binding watches; the subclass passes
        // 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnAppInstall = btnAppInstall;
        this.btnBack = btnBack;
        this.btnContinueBackup = btnContinueBackup;
        this.btnPhotoAppInstall = btnPhotoAppInstall;
        this.btnStartLineApp = btnStartLineApp;
        this.btnTop = btnTop;
        this.imgResult = imgResult;
        this.layoutAppInstall = layoutAppInstall;
        this.layoutContinuationGuidance = layoutContinuationGuidance;
        this.layoutGuidance = layoutGuidance;
        this.layoutJsbpGuidance = layoutJsbpGuidance;
        this.layoutLineGuidance = layoutLineGuidance;
        this.layoutResultDetail = layoutResultDetail;
        this.space = space;
        this.tableResultDetail = tableResultDetail;
        this.txtAppInstallSummary = txtAppInstallSummary;
        this.txtClickHere = txtClickHere;
        this.txtHasError = txtHasError;
        this.txtPhotoAppInstallSummary = txtPhotoAppInstallSummary;
        this.txtResultDetail = txtResultDetail;
        this.txtSizeOverError = txtSizeOverError;
        this.txtTitle = txtTitle;
    }
    public ImportResultActivity getActivity() {
        // Null until setActivity has been called.
        return mActivity;
    }

    public abstract void setActivity(ImportResultActivity Activity);

    public static EasyImportResultBinding inflate(LayoutInflater inflater) {
        // Uses the default component; the overloads that take a component are deprecated.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static EasyImportResultBinding inflate(LayoutInflater inflater, Object component) {
        // With no parent and attachToRoot false, the returned root is detached and the caller
        // places it, for example with setContentView.
        return (EasyImportResultBinding)ViewDataBinding.inflateInternal(inflater, R.layout.easy_import_result, null, false, component);
    }
    public static EasyImportResultBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static EasyImportResultBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        // With attachToRoot true the view joins root; with false, root only lends layout
        // parameters.
        return (EasyImportResultBinding)ViewDataBinding.inflateInternal(inflater, R.layout.easy_import_result, root, attachToRoot, component);
    }
    public static EasyImportResultBinding bind(View view) {
        // For a view already inflated from easy_import_result; nothing is inflated.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static EasyImportResultBinding bind(View view, Object component) {
        // Passes this layout's id along with the view, so the binding is built for
        // easy_import_result.
        return (EasyImportResultBinding)bind(component, view, R.layout.easy_import_result);
    }
}
