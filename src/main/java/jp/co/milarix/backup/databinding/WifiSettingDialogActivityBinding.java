/*
 * Declares the views of the Wi-Fi setting dialog layout that code can reach and the activity
 * variable behind it. It also offers static factories that inflate or bind that layout. There are
 * six checkboxes and six LinearLayout rows, paired by name, one row per checkbox. Factories
 * without a component argument use DataBindingUtil's default component and delegate to deprecated
 * overloads. These call ViewDataBinding.inflateInternal or bind with
 * R.layout.wifi_setting_dialog_activity. Storing the activity is left to the subclass through
 * setActivity.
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

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.WifiSettingDialogActivity;

public abstract class WifiSettingDialogActivityBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox chkEnableUploadAlsoRoaming;

  @NonNull
  public final CheckBox chkEnableUploadEvenIfIsNotCharging;

  @NonNull
  public final CheckBox chkEnableUploadEvenIfIsNotWifi;

  @NonNull
  public final CheckBox chkEnableUploadOnlyCharging;

  @NonNull
  public final CheckBox chkEnableUploadOnlyNotRoaming;

  @NonNull
  public final CheckBox chkEnableUploadOnlyWifi;

  @NonNull
  public final LinearLayout rowEnableUploadAlsoRoaming;

  @NonNull
  public final LinearLayout rowEnableUploadEvenIfIsNotCharging;

  @NonNull
  public final LinearLayout rowEnableUploadEvenIfIsNotWifi;

  @NonNull
  public final LinearLayout rowEnableUploadOnlyCharging;

  @NonNull
  public final LinearLayout rowEnableUploadOnlyNotRoaming;

  @NonNull
  public final LinearLayout rowEnableUploadOnlyWifi;

  /**
   * Changed only through setActivity, which the subclass implements.
   */
  @Bindable
  protected WifiSettingDialogActivity mActivity;

  /**
   * Stores the twelve views as passed; all six checkboxes share one type and all six rows another,
   * so a subclass that passes them in the wrong order still compiles but swaps fields.
   */
  protected WifiSettingDialogActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CheckBox chkEnableUploadAlsoRoaming,
      CheckBox chkEnableUploadEvenIfIsNotCharging, CheckBox chkEnableUploadEvenIfIsNotWifi,
      CheckBox chkEnableUploadOnlyCharging, CheckBox chkEnableUploadOnlyNotRoaming,
      CheckBox chkEnableUploadOnlyWifi, LinearLayout rowEnableUploadAlsoRoaming,
      LinearLayout rowEnableUploadEvenIfIsNotCharging, LinearLayout rowEnableUploadEvenIfIsNotWifi,
      LinearLayout rowEnableUploadOnlyCharging, LinearLayout rowEnableUploadOnlyNotRoaming,
      LinearLayout rowEnableUploadOnlyWifi) {
    // _localFieldCount is passed straight to ViewDataBinding, which uses it to track observable
    // fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.chkEnableUploadAlsoRoaming = chkEnableUploadAlsoRoaming;
    this.chkEnableUploadEvenIfIsNotCharging = chkEnableUploadEvenIfIsNotCharging;
    this.chkEnableUploadEvenIfIsNotWifi = chkEnableUploadEvenIfIsNotWifi;
    this.chkEnableUploadOnlyCharging = chkEnableUploadOnlyCharging;
    this.chkEnableUploadOnlyNotRoaming = chkEnableUploadOnlyNotRoaming;
    this.chkEnableUploadOnlyWifi = chkEnableUploadOnlyWifi;
    this.rowEnableUploadAlsoRoaming = rowEnableUploadAlsoRoaming;
    this.rowEnableUploadEvenIfIsNotCharging = rowEnableUploadEvenIfIsNotCharging;
    this.rowEnableUploadEvenIfIsNotWifi = rowEnableUploadEvenIfIsNotWifi;
    this.rowEnableUploadOnlyCharging = rowEnableUploadOnlyCharging;
    this.rowEnableUploadOnlyNotRoaming = rowEnableUploadOnlyNotRoaming;
    this.rowEnableUploadOnlyWifi = rowEnableUploadOnlyWifi;
  }

  @Nullable
  public WifiSettingDialogActivity getActivity() {
    return mActivity;
  }

  /**
   * Each subclass supplies how the activity is stored and a rebind requested.
   */
  public abstract void setActivity(@Nullable WifiSettingDialogActivity wifiSettingDialogActivity);

  @NonNull
  public static WifiSettingDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the inflated root is not
    // added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WifiSettingDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object bindingComponent) {
    // The layout id fixes which layout is inflated, so this type and the layout must stay in step.
    return ViewDataBinding.<WifiSettingDialogActivityBinding>inflateInternal(inflater, R.layout.wifi_setting_dialog_activity, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static WifiSettingDialogActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root stays detached without parent layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WifiSettingDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<WifiSettingDialogActivityBinding>inflateInternal(inflater, R.layout.wifi_setting_dialog_activity, null, false, bindingComponent);
  }

  @NonNull
  public static WifiSettingDialogActivityBinding bind(@NonNull View view) {
    // The view must be the root of this layout; bind finds its binding by layout id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WifiSettingDialogActivityBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The result of bind is cast to this type, so the view must come from this layout.
    return (WifiSettingDialogActivityBinding)bind(bindingComponent, view, R.layout.wifi_setting_dialog_activity);
  }
}
