/*
 * Declares the views of the Wi-Fi restore confirmation layout that code can reach, three radio
 * buttons and a radio group, plus the activity variable. It also offers static factories that
 * inflate or bind that layout. Overloads without a component use DataBindingUtil's default
 * component and delegate to the deprecated ones. Those in turn call
 * ViewDataBinding.inflateInternal or bind with R.layout.wifi_confirm_restore_dialog_activity.
 * Storing the activity is left to the subclass's setActivity.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.WifiConfirmRestoreDialogActivity;

public abstract class WifiConfirmRestoreDialogActivityBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton radioContinue;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton radioNomediaContinue;

  @NonNull
  public final RadioButton radioWifiConfig;

  /**
   * Changed only through setActivity; the subclass's click handler reads it at click time and
   * skips the call while it is null.
   */
  @Bindable
  protected WifiConfirmRestoreDialogActivity mActivity;

  /**
   * Stores the views the subclass looked up; the three RadioButton arguments share a type, so
   * passing them in the wrong order would compile and swap the fields.
   */
  protected WifiConfirmRestoreDialogActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RadioButton radioContinue, RadioGroup radioGroup,
      RadioButton radioNomediaContinue, RadioButton radioWifiConfig) {
    super(_bindingComponent, _root, _localFieldCount);
    this.radioContinue = radioContinue;
    this.radioGroup = radioGroup;
    this.radioNomediaContinue = radioNomediaContinue;
    this.radioWifiConfig = radioWifiConfig;
  }

  @Nullable
  public WifiConfirmRestoreDialogActivity getActivity() {
    return mActivity;
  }

  public abstract void setActivity(
      @Nullable WifiConfirmRestoreDialogActivity wifiConfirmRestoreDialogActivity);

  @NonNull
  public static WifiConfirmRestoreDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the inflated root is not
    // added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WifiConfirmRestoreDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<WifiConfirmRestoreDialogActivityBinding>inflateInternal(inflater, R.layout.wifi_confirm_restore_dialog_activity, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static WifiConfirmRestoreDialogActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root stays detached without parent layout parameters.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WifiConfirmRestoreDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<WifiConfirmRestoreDialogActivityBinding>inflateInternal(inflater, R.layout.wifi_confirm_restore_dialog_activity, null, false, bindingComponent);
  }

  @NonNull
  public static WifiConfirmRestoreDialogActivityBinding bind(@NonNull View view) {
    // The view must be the root of this layout; the result of bind is cast to this type.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static WifiConfirmRestoreDialogActivityBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (WifiConfirmRestoreDialogActivityBinding)bind(bindingComponent, view, R.layout.wifi_confirm_restore_dialog_activity);
  }
}
