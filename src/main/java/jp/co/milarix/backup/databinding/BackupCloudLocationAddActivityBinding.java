/*
 * Declares the binding type for the backup_cloud_location_add_activity layout. It holds an
 * activity and an isRestoreTheme variable, exposes the layoutDbox view, and offers static inflate
 * and bind factories. BackupCloudLocationAddActivityBindingImpl supplies the setters: each stores
 * its value into the protected fields here and schedules a rebind.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class BackupCloudLocationAddActivityBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected jp.co.milarix.backup.ui.activities.BackupCloudLocationAddActivity mActivity;
  /**
   * Defaults to false, which selects the backup drawables until setIsRestoreTheme(true) is called.
   */
  @Bindable
  protected boolean mIsRestoreTheme;

  // views
  @NonNull
  public final android.widget.LinearLayout layoutDbox;

  /**
   * localFieldCount goes straight to ViewDataBinding; the implementation passes 0 because it
   * observes no fields.
   */
  protected BackupCloudLocationAddActivityBinding(Object bindingComponent, View root_, int localFieldCount
        , android.widget.LinearLayout layoutDbox) {
        super(bindingComponent, root_, localFieldCount);
        this.layoutDbox = layoutDbox;
    }

    /**
     * The setters are abstract so the implementation can set its dirty bit and request a rebind,
     * not just store the value.
     */
    public abstract  void setIsRestoreTheme(boolean IsRestoreTheme);
    public abstract  void setActivity(@Nullable jp.co.milarix.backup.ui.activities.BackupCloudLocationAddActivity Activity);
    @Nullable
    public jp.co.milarix.backup.ui.activities.BackupCloudLocationAddActivity getActivity() {
        return mActivity;
    }
    public boolean getIsRestoreTheme() {
        return mIsRestoreTheme;
    }
    @NonNull
    public static BackupCloudLocationAddActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // The overloads without a component pass DataBindingUtil.getDefaultComponent() to the
        // deprecated overloads that take an explicit component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BackupCloudLocationAddActivityBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static BackupCloudLocationAddActivityBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BackupCloudLocationAddActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates this layout and returns its binding, which the cast narrows to
        // this type.
        return (BackupCloudLocationAddActivityBinding)ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.backup_cloud_location_add_activity, root, attachToRoot, bindingComponent);
    }
    @NonNull
    @Deprecated
    public static BackupCloudLocationAddActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Passes a null parent with attachToRoot false, so the inflated root is not added to any
        // view group.
        return (BackupCloudLocationAddActivityBinding)ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.backup_cloud_location_add_activity, null, false, bindingComponent);
    }
    @Nullable
    @Deprecated
    public static BackupCloudLocationAddActivityBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Wraps a view already inflated from this layout; the result is declared @Nullable, so
        // callers should check it.
        return (BackupCloudLocationAddActivityBinding)bind(bindingComponent, view, jp.co.milarix.backup.R.layout.backup_cloud_location_add_activity);
    }
}
