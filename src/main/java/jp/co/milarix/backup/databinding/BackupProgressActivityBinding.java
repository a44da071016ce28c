/*
 * Declares the typed binding for the backup_progress_activity layout. Thirteen views (a Button,
 * nine TextViews, a LinearLayout, a CircleProgressBar and an ImageView) are exposed as final
 * fields. Two bindable variables hold the progress activity and a BackupProgressInfo. Instances
 * come from the static inflate and bind methods, which cast the ViewDataBinding built for that
 * layout id. Overloads without a component pass DataBindingUtil.getDefaultComponent() to the
 * deprecated component-taking ones, and a subclass supplies the two setters.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.entity.BackupProgressInfo;
import jp.co.milarix.backup.ui.activities.BackupProgressActivity;

public abstract class BackupProgressActivityBinding extends android.databinding.ViewDataBinding {

    @NonNull
    public final android.widget.Button cancel;
    @NonNull
    public final android.widget.TextView fileCount;
    @NonNull
    public final android.widget.TextView fileName;
    @NonNull
    public final android.widget.TextView labelPercent;
    @NonNull
    public final android.widget.TextView labelTimeLeft;
    @NonNull
    public final android.widget.LinearLayout layTime;
    @NonNull
    public final android.widget.TextView percentage;
    @NonNull
    public final jp.co.milarix.backup.ui.widget.CircleProgressBar progress;
    @NonNull
    public final android.widget.ImageView progressImage;
    @NonNull
    public final android.widget.TextView time;
    @NonNull
    public final android.widget.TextView txtProgressTitle;
    @NonNull
    public final android.widget.TextView txtResult;
    @NonNull
    public final android.widget.TextView txtTimeUnit;
    // variables
    @Bindable
    protected BackupProgressActivity mActivity;
    /**
     * Null until setInfo stores a value; getInfo returns it unchanged.
     */
    @Bindable
    protected BackupProgressInfo mInfo;

    /**
     * Nine parameters are TextViews, so swapping two still compiles but binds the wrong view.
     * Callers must follow this exact order, which is alphabetical by field name.
     */
    protected BackupProgressActivityBinding(Object bindingComponent, View root_, int localFieldCount
        , android.widget.Button cancel
        , android.widget.TextView fileCount
        , android.widget.TextView fileName
        , android.widget.TextView labelPercent
        , android.widget.TextView labelTimeLeft
        , android.widget.LinearLayout layTime
        , android.widget.TextView percentage
        , jp.co.milarix.backup.ui.widget.CircleProgressBar progress
        , android.widget.ImageView progressImage
        , android.widget.TextView time
        , android.widget.TextView txtProgressTitle
        , android.widget.TextView txtResult
        , android.widget.TextView txtTimeUnit
    ) {
        // Java requires the super call first. Each final view field is then assigned exactly once.
        super(bindingComponent, root_, localFieldCount);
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
     * Implementations must write mActivity, since getActivity only returns that field; passing
     * null clears it.
     */
    public abstract void setActivity(@Nullable BackupProgressActivity Activity);
    @Nullable
    public BackupProgressActivity getActivity() {
        return mActivity;
    }
    /**
     * The same rule holds for mInfo: getInfo returns whatever was last stored there, or null
     * before any call.
     */
    public abstract void setInfo(@Nullable BackupProgressInfo Info);
    @Nullable
    public BackupProgressInfo getInfo() {
        return mInfo;
    }

    @NonNull
    public static BackupProgressActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Delegates with the default component. If root is null, attachToRoot has no effect and
        // the returned view is detached.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BackupProgressActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (BackupProgressActivityBinding)ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.backup_progress_activity, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static BackupProgressActivityBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BackupProgressActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Uses no parent and no attach, so the caller must add the returned root view to a
        // hierarchy.
        return (BackupProgressActivityBinding)ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.backup_progress_activity, null, false, bindingComponent);
    }
    @NonNull
    public static BackupProgressActivityBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BackupProgressActivityBinding bind(@NonNull android.view.View view, @Nullable Object bindingComponent) {
        // Reuses a view already inflated from backup_progress_activity instead of inflating; the
        // cast assumes that layout.
        return (BackupProgressActivityBinding)bind(bindingComponent, view, jp.co.milarix.backup.R.layout.backup_progress_activity);
    }
}
