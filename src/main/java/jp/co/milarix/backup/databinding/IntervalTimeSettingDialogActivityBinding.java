/*
 * Base binding for the interval time setting dialog. It exposes fifteen views of that layout as
 * public final fields and holds two bindable values: the dialog activity and a boxed auto-upload
 * flag. A subclass fills the view fields through the constructor and must implement both setters,
 * while the getters return the stored values unchanged. The static inflate and bind factories
 * create or attach a binding for interval_time_setting_dialog_activity. The overloads without a
 * component argument use DataBindingUtil.getDefaultComponent().
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.IntervalTimeSettingDialogActivity;

public abstract class IntervalTimeSettingDialogActivityBinding extends ViewDataBinding {
    /**
     * chkAutoUpload is an ImageView, unlike the CheckBox chk fields, so it has no checked state of
     * its own.
     */
    public final android.widget.ImageView chkAutoUpload;
    public final android.widget.CheckBox chkDaily;
    public final android.widget.CheckBox chkMonthly;
    public final android.widget.CheckBox chkWeekly;
    public final android.widget.EditText editTimeOfDay;
    public final android.widget.LinearLayout llAutoUpload;
    public final android.widget.LinearLayout rowAutoUpload;
    public final android.widget.LinearLayout rowAutoUploadTarget;
    public final android.widget.LinearLayout rowDaily;
    public final android.widget.LinearLayout rowMonthly;
    public final android.widget.LinearLayout rowTimeOfDay;
    public final android.widget.LinearLayout rowWeekly;
    public final android.widget.TextView txtAutoUploadTarget;
    public final android.widget.TextView txtLabelMonthly;
    public final android.widget.TextView txtLabelWeekly;
    /**
     * Null until setActivity stores a value; getActivity returns it as it is.
     */
    @Bindable
    protected IntervalTimeSettingDialogActivity mActivity;
    /**
     * This is a boxed Boolean, so it can be null as well as true or false. Code that unboxes the
     * result of getAutoUpload() throws NullPointerException while it is null.
     */
    @Bindable
    protected Boolean mAutoUpload;

    /**
     * The view arguments come in the same alphabetical order as the fields. A subclass passes them
     * by position, so adding a view means keeping both lists in step.
     */
    protected IntervalTimeSettingDialogActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView chkAutoUpload, android.widget.CheckBox chkDaily, android.widget.CheckBox chkMonthly, android.widget.CheckBox chkWeekly, android.widget.EditText editTimeOfDay, android.widget.LinearLayout llAutoUpload, android.widget.LinearLayout rowAutoUpload, android.widget.LinearLayout rowAutoUploadTarget, android.widget.LinearLayout rowDaily, android.widget.LinearLayout rowMonthly, android.widget.LinearLayout rowTimeOfDay, android.widget.LinearLayout rowWeekly, android.widget.TextView txtAutoUploadTarget, android.widget.TextView txtLabelMonthly, android.widget.TextView txtLabelWeekly) {
        // _localFieldCount tells ViewDataBinding how many observed fields the subclass tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.chkAutoUpload = chkAutoUpload;
        this.chkDaily = chkDaily;
        this.chkMonthly = chkMonthly;
        this.chkWeekly = chkWeekly;
        this.editTimeOfDay = editTimeOfDay;
        this.llAutoUpload = llAutoUpload;
        this.rowAutoUpload = rowAutoUpload;
        this.rowAutoUploadTarget = rowAutoUploadTarget;
        this.rowDaily = rowDaily;
        this.rowMonthly = rowMonthly;
        this.rowTimeOfDay = rowTimeOfDay;
        this.rowWeekly = rowWeekly;
        this.txtAutoUploadTarget = txtAutoUploadTarget;
        this.txtLabelMonthly = txtLabelMonthly;
        this.txtLabelWeekly = txtLabelWeekly;
    }
    public abstract void setActivity(IntervalTimeSettingDialogActivity Activity);

    public IntervalTimeSettingDialogActivity getActivity() {
        return mActivity;
    }

    public abstract void setAutoUpload(Boolean AutoUpload);

    public Boolean getAutoUpload() {
        return mAutoUpload;
    }

    /**
     * attachToRoot decides whether the inflated dialog view is added to root.
     */
    public static IntervalTimeSettingDialogActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static IntervalTimeSettingDialogActivityBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (IntervalTimeSettingDialogActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.interval_time_setting_dialog_activity, root, attachToRoot, bindingComponent);
    }
    /**
     * With no parent, the view is inflated detached.
     */
    public static IntervalTimeSettingDialogActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static IntervalTimeSettingDialogActivityBinding inflate(LayoutInflater inflater, Object bindingComponent) {
        return (IntervalTimeSettingDialogActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.interval_time_setting_dialog_activity, null, false, bindingComponent);
    }
    /**
     * The cast assumes the view came from interval_time_setting_dialog_activity.
     */
    public static IntervalTimeSettingDialogActivityBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static IntervalTimeSettingDialogActivityBinding bind(View view, Object bindingComponent) {
        return (IntervalTimeSettingDialogActivityBinding)bind(bindingComponent, view, R.layout.interval_time_setting_dialog_activity);
    }
}
