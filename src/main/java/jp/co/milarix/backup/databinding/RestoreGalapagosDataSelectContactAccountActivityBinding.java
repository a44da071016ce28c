/*
 * Declares the abstract binding for the restore_galapagos_data_select_contact_account_activity
 * layout, which exposes the layout's ListView and holds the activity that the layout's expressions
 * read. The static inflate overloads build the view tree from that layout through
 * ViewDataBinding.inflateInternal, and the bind overloads wrap a view that is already inflated.
 * The overloads that take no component pass DataBindingUtil.getDefaultComponent(). A subclass
 * supplies setActivity, which stores the activity and schedules a new binding pass.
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
import jp.co.milarix.backup.ui.activities.galapagos.RestoreGalapagosDataSelectContactAccountActivity;

public abstract class RestoreGalapagosDataSelectContactAccountActivityBinding extends ViewDataBinding {
  @NonNull
  public final ListView list;

  @Bindable
  protected RestoreGalapagosDataSelectContactAccountActivity mActivity;

  protected RestoreGalapagosDataSelectContactAccountActivityBinding(Object _bindingComponent,
      View _root, int _localFieldCount, ListView list) {
    super(_bindingComponent, _root, _localFieldCount);
    this.list = list;
  }

  @Nullable
  public RestoreGalapagosDataSelectContactAccountActivity getActivity() {
    return mActivity;
  }

  /**
   * Implementations store the activity, mark it dirty and request a rebind so the next pass sees
   * it.
   */
  public abstract void setActivity(@Nullable RestoreGalapagosDataSelectContactAccountActivity activity);

  @NonNull
  public static RestoreGalapagosDataSelectContactAccountActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RestoreGalapagosDataSelectContactAccountActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object bindingComponent) {
    // inflateInternal inflates the layout with root as parent, attaches the view only when
    // attachToRoot is true, and the result is cast to this binding type.
    return (RestoreGalapagosDataSelectContactAccountActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.restore_galapagos_data_select_contact_account_activity, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static RestoreGalapagosDataSelectContactAccountActivityBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RestoreGalapagosDataSelectContactAccountActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
    // Uses a null parent and false for attach, so the view comes back unattached.
    return (RestoreGalapagosDataSelectContactAccountActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.restore_galapagos_data_select_contact_account_activity, null, false, bindingComponent);
  }

  public static RestoreGalapagosDataSelectContactAccountActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RestoreGalapagosDataSelectContactAccountActivityBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // ViewDataBinding.bind is given the layout id and returns the binding for the view, cast to
    // this type.
    return (RestoreGalapagosDataSelectContactAccountActivityBinding)bind(bindingComponent, view, R.layout.restore_galapagos_data_select_contact_account_activity);
  }
}
