/*
 * Declares the binding for one restore application-list row. It exposes the row's icon view, check
 * box, llWhite layout and title as public fields, and it holds the RestoreApkUtil.RestoreInfo that
 * the row shows. The inflate overloads inflate item_restore_application_list, and the bind
 * overloads attach to an existing view. Overloads without a component use DataBindingUtil's
 * default component, and setRestoreInfo is left to the implementing subclass.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.widget.BackupApplicationListIconView;
import jp.co.milarix.backup.util.RestoreApkUtil;

public abstract class ItemRestoreApplicationListBinding extends ViewDataBinding {
  @NonNull
  public final BackupApplicationListIconView bivIcon;

  @NonNull
  public final CheckBox chkItem;

  @NonNull
  public final LinearLayout llWhite;

  @NonNull
  public final TextView txtTitle;

  /**
   * The implementing subclass writes this through setRestoreInfo. getRestoreInfo returns it as is,
   * so it may be null.
   */
  @Bindable
  protected RestoreApkUtil.RestoreInfo mRestoreInfo;

  protected ItemRestoreApplicationListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, BackupApplicationListIconView bivIcon, CheckBox chkItem,
      LinearLayout llWhite, TextView txtTitle) {
    // The views arrive already located by the subclass constructor. Each field is final, so the
    // views stay fixed for the life of the binding.
    super(_bindingComponent, _root, _localFieldCount);
    this.bivIcon = bivIcon;
    this.chkItem = chkItem;
    this.llWhite = llWhite;
    this.txtTitle = txtTitle;
  }

  public abstract void setRestoreInfo(@Nullable RestoreApkUtil.RestoreInfo RestoreInfo);

  @Nullable
  public RestoreApkUtil.RestoreInfo getRestoreInfo() {
    return mRestoreInfo;
  }

  @NonNull
  public static ItemRestoreApplicationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, so all inflation that attaches to a parent passes
    // through the deprecated overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemRestoreApplicationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ItemRestoreApplicationListBinding)ViewDataBinding.<ItemRestoreApplicationListBinding>inflateInternal(inflater, R.layout.item_restore_application_list, root, attachToRoot, component);
  }

  @NonNull
  public static ItemRestoreApplicationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemRestoreApplicationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the caller must attach the returned root itself.
    return (ItemRestoreApplicationListBinding)ViewDataBinding.<ItemRestoreApplicationListBinding>inflateInternal(inflater, R.layout.item_restore_application_list, null, false, component);
  }

  public static ItemRestoreApplicationListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemRestoreApplicationListBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells bind which binding to create for the view.
    return (ItemRestoreApplicationListBinding)bind(component, view, R.layout.item_restore_application_list);
  }
}
