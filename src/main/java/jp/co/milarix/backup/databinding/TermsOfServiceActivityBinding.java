/*
 * Declares the typed view fields and the activity variable for the terms_of_service_activity
 * layout, along with the static factories that inflate or bind that layout. A subclass fills the
 * fields through the constructor and implements setActivity. The inflate and bind overloads
 * without a component fall back to DataBindingUtil.getDefaultComponent().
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
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.TermsOfServiceActivity;

public abstract class TermsOfServiceActivityBinding extends ViewDataBinding {
  /**
   * View handles are set once by the constructor and never reassigned; the subclass passes them in
   * this parameter order.
   */
  @NonNull
  public final Button btnAccept;
  @NonNull
  public final CheckBox chkAgreeKpi;
  @NonNull
  public final CheckBox chkAgreeTermsOfService;
  @NonNull
  public final TextView txtAgreeKpi;
  @NonNull
  public final TextView txtAgreeTermsOfService;
  /**
   * The activity the layout reads from; it is null until setActivity is called, and getActivity
   * returns it as is.
   */
  @Bindable
  protected TermsOfServiceActivity mActivity;

  protected TermsOfServiceActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnAccept, CheckBox chkAgreeKpi,
      CheckBox chkAgreeTermsOfService, TextView txtAgreeKpi, TextView txtAgreeTermsOfService) {
    // _localFieldCount is the number of observable fields the subclass tracks;
    // TermsOfServiceActivityBindingImpl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAccept = btnAccept;
    this.chkAgreeKpi = chkAgreeKpi;
    this.chkAgreeTermsOfService = chkAgreeTermsOfService;
    this.txtAgreeKpi = txtAgreeKpi;
    this.txtAgreeTermsOfService = txtAgreeTermsOfService;
  }

  /**
   * TermsOfServiceActivityBindingImpl stores the value, marks the activity bit and schedules a
   * rebind.
   */
  public abstract void setActivity(@Nullable TermsOfServiceActivity activity);

  @Nullable
  public TermsOfServiceActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static TermsOfServiceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TermsOfServiceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates through the data binding library with this layout id; root and attachToRoot behave
    // as in LayoutInflater.inflate.
    return (TermsOfServiceActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.terms_of_service_activity, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static TermsOfServiceActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TermsOfServiceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With no parent, the inflated views are not attached anywhere, so the caller adds the
    // returned root itself.
    return (TermsOfServiceActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.terms_of_service_activity, null, false, bindingComponent);
  }

  public static TermsOfServiceActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TermsOfServiceActivityBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Binds views that were already inflated from this layout and casts the result to this type.
    return (TermsOfServiceActivityBinding)bind(bindingComponent, view, R.layout.terms_of_service_activity);
  }
}
