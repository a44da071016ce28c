/*
 * Declares the typed view fields and bindable state for the restore progress layout, plus static
 * factories that inflate or bind that layout. A subclass looks up the views and passes them to the
 * constructor, which stores them, and implements the three abstract setters behind mInfo,
 * mIsCloudManager and mActivity. inflate and bind both resolve the layout resource
 * restore_progress_activity and return the binding as this abstract type.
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

import jp.co.milarix.backup.entity.RestoreProgressInfo;
import jp.co.milarix.backup.ui.activities.RestoreProgressActivity;
import jp.co.milarix.backup.ui.widget.CircleProgressBar;

public abstract class RestoreProgressActivityBinding extends ViewDataBinding {
    @NonNull
    public final Button cancel;
    @NonNull
    public final TextView fileCount;
    @NonNull
    public final TextView fileName;
    @NonNull
    public final TextView labelPercent;
    @NonNull
    public final TextView labelTimeLeft;
    @NonNull
    public final LinearLayout layTime;
    @NonNull
    public final TextView percentage;
    @NonNull
    public final CircleProgressBar progress;
    @NonNull
    public final ImageView progressImage;
    @NonNull
    public final TextView time;
    @NonNull
    public final TextView txtProgressTitle;
    @NonNull
    public final TextView txtResult;
    @NonNull
    public final TextView txtTimeUnit;
    @Bindable
    protected RestoreProgressInfo mInfo;
    @Bindable
    protected boolean mIsCloudManager;
    @Bindable
    protected RestoreProgressActivity mActivity;
    protected RestoreProgressActivityBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button cancel
        , TextView fileCount
        , TextView fileName
        , TextView labelPercent
        , TextView labelTimeLeft
        , LinearLayout layTime
        , TextView percentage
        , CircleProgressBar progress
        , ImageView progressImage
        , TextView time
        , TextView txtProgressTitle
        , TextView txtResult
        , TextView txtTimeUnit
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancel = cancel;
        this.fileCount = fileCount;
        this.fileName = fileName;
        this.labelPercent = labelPercent;
        this.labelTimeLeft = labelTimeLeft;
        this.layTime = layTime;
        this.percentage = percentage;
        this.progress = progress;
        this.progressImage = progressImage;
        this.time = time;
        this.txtProgressTitle = txtProgressTitle;
        this.txtResult = txtResult;
        this.txtTimeUnit = txtTimeUnit;
    }
    /**
     * Implementations decide what storing the value triggers. The getter below only returns mInfo
     * and starts no binding.
     */
    public abstract void setInfo(@Nullable RestoreProgressInfo Info);
    @Nullable
    public RestoreProgressInfo getInfo() {
        return mInfo;
    }
    public abstract void setIsCloudManager(boolean IsCloudManager);
    public boolean getIsCloudManager() {
        // Returns false until setIsCloudManager is called, since a boolean field defaults to
        // false.
        return mIsCloudManager;
    }
    public abstract void setActivity(@Nullable RestoreProgressActivity Activity);
    @Nullable
    public RestoreProgressActivity getActivity() {
        return mActivity;
    }
    @NonNull
    public static RestoreProgressActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent from DataBindingUtil. With attachToRoot
        // set to true, the inflated layout is added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RestoreProgressActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<RestoreProgressActivityBinding>inflateInternal(inflater, jp.co.milarix.backup.R.layout.restore_progress_activity, root, attachToRoot, component);
    }
    @NonNull
    public static RestoreProgressActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RestoreProgressActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent, so the root element's layout parameters are not resolved
        // against any container and the returned view is left unattached.
        return ViewDataBinding.<RestoreProgressActivityBinding>inflateInternal(inflater, jp.co.milarix.backup.R.layout.restore_progress_activity, null, false, component);
    }
    public static RestoreProgressActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RestoreProgressActivityBinding bind(@NonNull View view, @Nullable Object component) {
        // The result is cast to this type, so the view must come from the
        // restore_progress_activity layout.
        return (RestoreProgressActivityBinding)bind(component, view, jp.co.milarix.backup.R.layout.restore_progress_activity);
    }
}
