/*
 * Inflates or binds the encourage_auto_backup_dialog_activity layout and exposes the
 * EncourageAutoBackupDialogActivity it is bound to. Every static inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with that one layout id. The
 * non-deprecated overloads only add DataBindingUtil's default component. The activity is held in
 * mActivity and read by getActivity. setActivity is abstract, so a subclass decides how storing
 * the activity marks the views for rebinding.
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

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.EncourageAutoBackupDialogActivity;

public abstract class EncourageAutoBackupDialogActivityBinding extends ViewDataBinding {

  @NonNull
  public static EncourageAutoBackupDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the library's default binding component, so callers that never set one get the same
    // layout as the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EncourageAutoBackupDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EncourageAutoBackupDialogActivityBinding>inflateInternal(inflater, R.layout.encourage_auto_backup_dialog_activity, root, attachToRoot, component);
  }

  @NonNull
  public static EncourageAutoBackupDialogActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // The overload below passes a null root and attachToRoot false, so the inflated tree gets no
    // parent and no parent layout params.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static EncourageAutoBackupDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<EncourageAutoBackupDialogActivityBinding>inflateInternal(inflater, R.layout.encourage_auto_backup_dialog_activity, null, false, component);
  }

  public static EncourageAutoBackupDialogActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EncourageAutoBackupDialogActivityBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Ties the given view to this layout id and casts the binding the library returns to this
    // type.
    return (EncourageAutoBackupDialogActivityBinding)bind(component, view, R.layout.encourage_auto_backup_dialog_activity);
  }

  /**
   * Null until a subclass's setActivity stores a value; the click handlers that read it skip their
   * call while it is null.
   */
  @Bindable
  protected EncourageAutoBackupDialogActivity mActivity;

  protected EncourageAutoBackupDialogActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @Nullable
  public EncourageAutoBackupDialogActivity getActivity() {
    return mActivity;
  }

  public abstract void setActivity(@Nullable EncourageAutoBackupDialogActivity activity);
}
