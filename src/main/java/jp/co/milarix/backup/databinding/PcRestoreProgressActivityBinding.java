/*
 * Base binding for pc_restore_progress_activity that exposes the views of a restore progress
 * screen and two bindable variables. The first is a RestoreProgressInfo whose values fill the text
 * and progress views; the second is the activity that receives the cancel click. The subclass
 * implements the abstract setters by storing into mInfo or mActivity and scheduling a rebind, and
 * the getters return those fields. Static inflate and bind methods create or attach the binding
 * for that layout, forwarding to DataBindingUtil's default component when none is given.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.milarix.backup.ui.activities.pc.PcRestoreProgressActivity;
import jp.co.milarix.backup.ui.widget.CircleProgressBar;

public abstract class PcRestoreProgressActivityBinding extends ViewDataBinding {
    @Bindable
    protected jp.co.milarix.backup.entity.RestoreProgressInfo mInfo;
    @Bindable
    protected PcRestoreProgressActivity mActivity;

    public final Button cancel;
    public final TextView fileCount;
    public final TextView fileName;
    public final TextView labelPercent;
    public final TextView percentage;
    /**
     * Custom widget whose setProgress receives the same integer percentage that is shown as text.
     */
    public final CircleProgressBar progress;
    public final ImageView progressImage;
    public final TextView txtProgressTitle;
    public final TextView txtResult;

    /**
     * The subclass must pass views in this exact order. Six of them are TextViews, so a swap would
     * compile and bind the wrong view.
     */
    protected PcRestoreProgressActivityBinding(Object _bindingComponent, View _root, int _localFieldCount, Button cancel, TextView fileCount, TextView fileName, TextView labelPercent, TextView percentage, CircleProgressBar progress, ImageView progressImage, TextView txtProgressTitle, TextView txtResult) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancel = cancel;
        this.fileCount = fileCount;
        this.fileName = fileName;
        this.labelPercent = labelPercent;
        this.percentage = percentage;
        this.progress = progress;
        this.progressImage = progressImage;
        this.txtProgressTitle = txtProgressTitle;
        this.txtResult = txtResult;
    }
    /**
     * null is accepted: the bound text views then go empty, the percentage shows "0" and the
     * progress bar is set to 0.
     */
    public abstract void setInfo(jp.co.milarix.backup.entity.RestoreProgressInfo info);
    public jp.co.milarix.backup.entity.RestoreProgressInfo getInfo() {
        return mInfo;
    }
    public abstract void setActivity(PcRestoreProgressActivity activity);
    public PcRestoreProgressActivity getActivity() {
        return mActivity;
    }
    public static PcRestoreProgressActivityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static PcRestoreProgressActivityBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, java.lang.Object component) {
        return android.databinding.ViewDataBinding.<PcRestoreProgressActivityBinding>inflateInternal(inflater, jp.co.milarix.backup.R.layout.pc_restore_progress_activity, root, attachToRoot, component);
    }
    public static PcRestoreProgressActivityBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static PcRestoreProgressActivityBinding inflate(android.view.LayoutInflater inflater, java.lang.Object component) {
        return android.databinding.ViewDataBinding.<PcRestoreProgressActivityBinding>inflateInternal(inflater, jp.co.milarix.backup.R.layout.pc_restore_progress_activity, null, false, component);
    }
    public static PcRestoreProgressActivityBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static PcRestoreProgressActivityBinding bind(android.view.View view, java.lang.Object component) {
        return (PcRestoreProgressActivityBinding)bind(component, view, jp.co.milarix.backup.R.layout.pc_restore_progress_activity);
    }
}
