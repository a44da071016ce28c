/*
 * Declares typed handles for the views of the time_edit_dialog_activity layout, a field for the
 * TimeEditDialogActivity variable, and static factories that inflate or bind that layout. A
 * subclass passes every view into the constructor and implements setActivity. The factories
 * without a component use DataBindingUtil.getDefaultComponent().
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
import android.widget.TableLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.TimeEditDialogActivity;
import jp.co.milarix.widget.ButtonView;

public abstract class TimeEditDialogActivityBinding extends ViewDataBinding {
  /**
   * Every view field below is final and assigned only by the constructor; the subclass takes each
   * one from its slot in the mapped bindings array.
   */
  @NonNull
  public final TableLayout TableLayout03;
  /**
   * The fields typed as ButtonView are btn0 to btn9, before and now; code using them gets that
   * widget's API without a cast.
   */
  @NonNull
  public final ButtonView before;
  @NonNull
  public final ButtonView btn0;
  @NonNull
  public final ButtonView btn1;
  @NonNull
  public final ButtonView btn2;
  @NonNull
  public final ButtonView btn3;
  @NonNull
  public final ButtonView btn4;
  @NonNull
  public final ButtonView btn5;
  @NonNull
  public final ButtonView btn6;
  @NonNull
  public final ButtonView btn7;
  @NonNull
  public final ButtonView btn8;
  @NonNull
  public final ButtonView btn9;
  /**
   * The fields from btnAmPm to btnSetting are typed as plain Button, unlike the ButtonView fields
   * above.
   */
  @NonNull
  public final Button btnAmPm;
  @NonNull
  public final Button btnBack;
  @NonNull
  public final Button btnHour1;
  @NonNull
  public final Button btnHour2;
  @NonNull
  public final Button btnMinute1;
  @NonNull
  public final Button btnMinute2;
  @NonNull
  public final Button btnSetting;
  @NonNull
  public final TextView lblTime;
  @NonNull
  public final ButtonView now;
  /**
   * sprTitle is typed only as View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View sprTitle;
  /**
   * Holder for the activity variable; it is null until setActivity stores a value, and getActivity
   * returns it as is.
   */
  @Bindable
  protected TimeEditDialogActivity mActivity;

  /**
   * The 22 view parameters must arrive in exactly this order, and the subclass's argument list
   * follows it. Swapping two views of the same type would still compile and would bind the wrong
   * view.
   */
  protected TimeEditDialogActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TableLayout TableLayout03, ButtonView before, ButtonView btn0,
      ButtonView btn1, ButtonView btn2, ButtonView btn3, ButtonView btn4, ButtonView btn5,
      ButtonView btn6, ButtonView btn7, ButtonView btn8, ButtonView btn9, Button btnAmPm,
      Button btnBack, Button btnHour1, Button btnHour2, Button btnMinute1, Button btnMinute2,
      Button btnSetting, TextView lblTime, ButtonView now, View sprTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.TableLayout03 = TableLayout03;
    this.before = before;
    this.btn0 = btn0;
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.btn4 = btn4;
    this.btn5 = btn5;
    this.btn6 = btn6;
    this.btn7 = btn7;
    this.btn8 = btn8;
    this.btn9 = btn9;
    this.btnAmPm = btnAmPm;
    this.btnBack = btnBack;
    this.btnHour1 = btnHour1;
    this.btnHour2 = btnHour2;
    this.btnMinute1 = btnMinute1;
    this.btnMinute2 = btnMinute2;
    this.btnSetting = btnSetting;
    this.lblTime = lblTime;
    this.now = now;
    this.sprTitle = sprTitle;
  }

  /**
   * Each implementation decides whether setting the activity also triggers a rebind.
   */
  public abstract void setActivity(@Nullable TimeEditDialogActivity activity);

  @Nullable
  public TimeEditDialogActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static TimeEditDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TimeEditDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates through the data binding library with this layout id; root and attachToRoot behave
    // as in LayoutInflater.inflate.
    return (TimeEditDialogActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.time_edit_dialog_activity, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static TimeEditDialogActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TimeEditDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null parent and attachToRoot false, the caller attaches the returned root itself.
    return (TimeEditDialogActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.time_edit_dialog_activity, null, false, bindingComponent);
  }

  public static TimeEditDialogActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TimeEditDialogActivityBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Binds views already inflated from this layout and casts the result to this type.
    return (TimeEditDialogActivityBinding)bind(bindingComponent, view, R.layout.time_edit_dialog_activity);
  }
}
