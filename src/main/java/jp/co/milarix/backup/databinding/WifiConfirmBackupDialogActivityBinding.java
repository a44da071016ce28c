/*
 * Declares the views of the Wi-Fi backup confirmation layout that code can reach: two buttons, a
 * checkbox and two radio buttons, plus the activity variable. It also offers static factories that
 * inflate or bind that layout. Each factory without a component argument passes DataBindingUtil's
 * default component to its deprecated overload. Those overloads end in
 * ViewDataBinding.inflateInternal or bind for R.layout.wifi_confirm_backup_dialog_activity.
 * Storing the activity is left to the subclass through setActivity.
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
import android.widget.CheckBox;
import android.widget.RadioButton;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.WifiConfirmBackupDialogActivity;

public abstract class WifiConfirmBackupDialogActivityBinding extends ViewDataBinding {
  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnDecision;

  @NonNull
  public final CheckBox chkDoNotDisplayAgainWifi;

  @NonNull
  public final RadioButton radioRunInThisState;

  @NonNull
  public final RadioButton radioWifiConfigBackup;

  /**
   * Changed only through setActivity; the subclass reads it when a button is clicked and skips the
   * call while it is null.
   */
  @Bindable
  protected WifiConfirmBackupDialogActivity mActivity;

  /**
   * Stores the views the subclass found in the inflated layout; _localFieldCount is passed
   * straight to ViewDataBinding.
   */
  protected WifiConfirmBackupDialogActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnBack, Button btnDecision, CheckBox chkDoNotDisplayAgainWifi,
      RadioButton radioRunInThisState, RadioButton radioWifiConfigBackup) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnDecision = btnDecision;
    this.chkDoNotDisplayAgainWifi = chkDoNotDisplayAgainWifi;
    this.radioRunInThisState = radioRunInThisState;
    this.radioWifiConfigBackup = radioWifiConfigBackup;
  }

  @Nullable
  public WifiConfirmBackupDialogActivity getActivity() {
    return mActivity;
  }

  public abstract void setActivity(
      @Nullable WifiConfirmBackupDialogActivity wifiConfirmBackupDialogActivity);

  @NonNull
  public static WifiConfirmBackupDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the returned binding's
    // root view is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WifiConfirmBackupDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object bindingComponent) {
    // The layout id fixes which layout is inflated, so the cast type and the layout must stay in
    // step.
    return ViewDataBinding.<WifiConfirmBackupDialogActivityBinding>inflateInternal(inflater, R.layout.wifi_confirm_backup_dialog_activity, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static WifiConfirmBackupDialogActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root is detached and gets no layout parameters from a
    // parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WifiConfirmBackupDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<WifiConfirmBackupDialogActivityBinding>inflateInternal(inflater, R.layout.wifi_confirm_backup_dialog_activity, null, false, bindingComponent);
  }

  @NonNull
  public static WifiConfirmBackupDialogActivityBinding bind(@NonNull View view) {
    // The view must be the root of this layout; bind looks up its binding by layout id and the
    // result is cast to this type.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WifiConfirmBackupDialogActivityBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (WifiConfirmBackupDialogActivityBinding)bind(bindingComponent, view, R.layout.wifi_confirm_backup_dialog_activity);
  }
}
