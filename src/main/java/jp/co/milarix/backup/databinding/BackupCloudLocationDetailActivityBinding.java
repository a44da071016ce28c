/*
 * Declares the binding type for the backup_cloud_location_detail_activity layout. It holds an
 * activity and a CloudInfoDetail as bindable variables, with getters, abstract setters and static
 * inflate and bind factories. Unlike the add screen's binding, it exposes no view fields, so its
 * constructor takes only the component, the root and the field count.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class BackupCloudLocationDetailActivityBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected jp.co.milarix.backup.ui.activities.BackupCloudLocationDetailActivity mActivity;
  /**
   * CloudInfoDetail is nested in BackupCloudLocationActivity, so this binding depends on that
   * class as well as on its own activity type.
   */
  @Bindable
  protected jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity.CloudInfoDetail mCloudInfoDetail;


          /**
           * localFieldCount is passed straight to ViewDataBinding, which uses it for the
           * observable fields a subclass registers.
           */
          protected BackupCloudLocationDetailActivityBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    /**
     * Subclasses decide how a new value reaches the views; until a setter runs, the matching
     * getter returns the field's default of null.
     */
    public abstract  void setCloudInfoDetail(@Nullable jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity.CloudInfoDetail CloudInfoDetail);

    public abstract  void setActivity(@Nullable jp.co.milarix.backup.ui.activities.BackupCloudLocationDetailActivity Activity);

    @Nullable
    public jp.co.milarix.backup.ui.activities.BackupCloudLocationDetailActivity getActivity() {
        return mActivity;
    }
    @Nullable
    public jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity.CloudInfoDetail getCloudInfoDetail() {
        return mCloudInfoDetail;
    }
    @NonNull
    public static BackupCloudLocationDetailActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // The overloads without a component use DataBindingUtil.getDefaultComponent() and delegate
        // to the deprecated overloads below.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static BackupCloudLocationDetailActivityBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Nullable
    public static BackupCloudLocationDetailActivityBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static BackupCloudLocationDetailActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates this layout and returns its binding, which the cast narrows to
        // this type.
        return (BackupCloudLocationDetailActivityBinding)ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.backup_cloud_location_detail_activity, root, attachToRoot, bindingComponent);
    }
    @NonNull
    @Deprecated
    public static BackupCloudLocationDetailActivityBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Passes a null parent with attachToRoot false, so the inflated root is not added to any
        // view group.
        return (BackupCloudLocationDetailActivityBinding)ViewDataBinding.inflateInternal(inflater, jp.co.milarix.backup.R.layout.backup_cloud_location_detail_activity, null, false, bindingComponent);
    }
    @Nullable
    @Deprecated
    public static BackupCloudLocationDetailActivityBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Wraps a view already inflated from this layout; the result is annotated @Nullable, so it
        // needs a null check.
        return (BackupCloudLocationDetailActivityBinding)bind(bindingComponent, view, jp.co.milarix.backup.R.layout.backup_cloud_location_detail_activity);
    }
}
