/*
 * Declares the abstract binding for the restore_item_activity layout, exposing its ListView and
 * three bindable values: a selection-state int, an entry-type int and the activity. The getters
 * return the stored fields directly, and the setters are left to a subclass, which records which
 * value changed and schedules a new binding pass. The inflate and bind overloads create a binding
 * or attach one to an existing view, and they use DataBindingUtil.getDefaultComponent() when no
 * component is given.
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
import android.widget.ListView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.RestoreItemActivity;

public abstract class RestoreItemActivityBinding extends ViewDataBinding {
  @NonNull
  public final ListView list;

  @Bindable
  protected int mRestoreDataSelectState;

  @Bindable
  protected RestoreItemActivity mActivity;

  @Bindable
  protected int mBackupEntryType;

  protected RestoreItemActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ListView list) {
    super(_bindingComponent, _root, _localFieldCount);
    this.list = list;
  }

  public int getRestoreDataSelectState() {
    return mRestoreDataSelectState;
  }

  public abstract void setRestoreDataSelectState(int restoreDataSelectState);

  @Nullable
  public RestoreItemActivity getActivity() {
    return mActivity;
  }

  public abstract void setActivity(@Nullable RestoreItemActivity activity);

  public int getBackupEntryType() {
    return mBackupEntryType;
  }

  public abstract void setBackupEntryType(int backupEntryType);

  @NonNull
  public static RestoreItemActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RestoreItemActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // inflateInternal inflates restore_item_activity under root, attaches the view only if
    // attachToRoot is true, and the result is cast to this type.
    return (RestoreItemActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.restore_item_activity, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static RestoreItemActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RestoreItemActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Uses a null parent and false for attach, so the view comes back unattached.
    return (RestoreItemActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.restore_item_activity, null, false, bindingComponent);
  }

  public static RestoreItemActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RestoreItemActivityBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Returns the binding for a view that is already inflated, looked up with the layout id and
    // cast to this type.
    return (RestoreItemActivityBinding)bind(bindingComponent, view, R.layout.restore_item_activity);
  }
}
