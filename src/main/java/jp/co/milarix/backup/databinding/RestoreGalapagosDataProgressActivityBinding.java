/*
 * Declares the binding for the restore_galapagos_data_progress_activity layout. Thirteen views are
 * exposed as public final fields, supplied by the subclass constructor, so callers can reach them
 * directly. It also holds bindable activity and RestoreProgressInfo variables, whose setters are
 * abstract. The static inflate and bind methods resolve a concrete binding through ViewDataBinding
 * with this layout id, and the overloads without a component use DataBindingUtil's default
 * component.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.entity.RestoreProgressInfo;
import jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataProgressActivity;
import jp.co.milarix.backup.ui.widget.CircleProgressBar;

public abstract class RestoreGalapagosDataProgressActivityBinding extends android.databinding.ViewDataBinding {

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
    /**
     * Typed as the app's CircleProgressBar, so its own methods are available through this field
     * without a cast.
     */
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
    /**
     * Protected so the subclass setters can store them; the getters return whatever was set last,
     * which may be null.
     */
    @Bindable
    protected RestoreGalapagosDataProgressActivity mActivity;
    @Bindable
    protected RestoreProgressInfo mInfo;

    /**
     * The views arrive by position. Many of them are TextViews, so swapping two arguments in the
     * subclass call would still compile but bind the wrong fields.
     */
    protected RestoreGalapagosDataProgressActivityBinding(Object bindingComponent, View root, int localFieldCount
        , Button cancel, TextView fileCount, TextView fileName, TextView labelPercent, TextView labelTimeLeft
        , LinearLayout layTime, TextView percentage, CircleProgressBar progress, ImageView progressImage
        , TextView time, TextView txtProgressTitle, TextView txtResult, TextView txtTimeUnit) {
        super(bindingComponent, root, localFieldCount);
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
     * The subclass decides how storing the activity marks the views for rebinding.
     */
    public abstract void setActivity(RestoreGalapagosDataProgressActivity activity);

    public RestoreGalapagosDataProgressActivity getActivity() {
        return mActivity;
    }

    /**
     * The subclass also decides whether changes inside the info object are observed after it is
     * set.
     */
    public abstract void setInfo(RestoreProgressInfo info);

    public RestoreProgressInfo getInfo() {
        return mInfo;
    }

    @NonNull
    public static RestoreGalapagosDataProgressActivityBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Delegates with the default component and inflates without a parent.
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RestoreGalapagosDataProgressActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // The cast holds because this layout id always yields a binding of this type.
        return (RestoreGalapagosDataProgressActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.restore_galapagos_data_progress_activity, null, false, bindingComponent);
    }

    @NonNull
    public static RestoreGalapagosDataProgressActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RestoreGalapagosDataProgressActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // When attachToRoot is false, root only supplies layout parameters.
        return (RestoreGalapagosDataProgressActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.restore_galapagos_data_progress_activity, root, attachToRoot, bindingComponent);
    }

    @Nullable
    public static RestoreGalapagosDataProgressActivityBinding bind(@NonNull View view) {
        // Use this for a view already inflated from this layout; it returns null if the view
        // cannot be bound.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    @Deprecated
    public static RestoreGalapagosDataProgressActivityBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (RestoreGalapagosDataProgressActivityBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.restore_galapagos_data_progress_activity);
    }
}
