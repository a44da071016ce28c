/*
 * Declares the binding for the generations_of_standard_app_selection_dialog_activity layout. It
 * exposes the layout's ListView as list and the GenerationsOfStandardAppSelectionDialogActivity it
 * is bound to. Each static inflate and bind overload ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with that layout id, and the non-deprecated ones only add DataBindingUtil's
 * default component. The list reference is fixed at construction. mActivity is stored by the
 * abstract setActivity of a subclass such as
 * GenerationsOfStandardAppSelectionDialogActivityBindingImpl, which wires the layout's two buttons
 * to it.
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
import jp.co.milarix.backup.ui.dialog.GenerationsOfStandardAppSelectionDialogActivity;

public abstract class GenerationsOfStandardAppSelectionDialogActivityBinding extends ViewDataBinding {

  @NonNull
  public static GenerationsOfStandardAppSelectionDialogActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GenerationsOfStandardAppSelectionDialogActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; the binding is returned either
    // way.
    return ViewDataBinding.<GenerationsOfStandardAppSelectionDialogActivityBinding>inflateInternal(inflater, R.layout.generations_of_standard_app_selection_dialog_activity, root, attachToRoot, component);
  }

  @NonNull
  public static GenerationsOfStandardAppSelectionDialogActivityBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GenerationsOfStandardAppSelectionDialogActivityBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Null root and attachToRoot false leave the inflated view without a parent.
    return ViewDataBinding.<GenerationsOfStandardAppSelectionDialogActivityBinding>inflateInternal(inflater, R.layout.generations_of_standard_app_selection_dialog_activity, null, false, component);
  }

  public static GenerationsOfStandardAppSelectionDialogActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GenerationsOfStandardAppSelectionDialogActivityBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (GenerationsOfStandardAppSelectionDialogActivityBinding)bind(component, view, R.layout.generations_of_standard_app_selection_dialog_activity);
  }

  @Bindable
  protected GenerationsOfStandardAppSelectionDialogActivity mActivity;

  /**
   * Fixed at construction from slot 3 of the bindings array and not touched by any binding pass.
   */
  public final ListView list;

  protected GenerationsOfStandardAppSelectionDialogActivityBinding(Object _bindingComponent,
      View _root, int _localFieldCount, ListView list) {
    super(_bindingComponent, _root, _localFieldCount);
    this.list = list;
  }

  /**
   * Null until setActivity is called.
   */
  @Nullable
  public GenerationsOfStandardAppSelectionDialogActivity getActivity() {
    return mActivity;
  }

  public abstract void setActivity(@Nullable GenerationsOfStandardAppSelectionDialogActivity activity);
}
