/*
 * Declares the binding for the help_preference_activity layout and holds the
 * HelpPreferenceActivity it is bound to. Every inflate and bind overload resolves to
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with that layout id. The non-deprecated
 * overloads pass DataBindingUtil's default component. No view references are exposed. The activity
 * is read by getActivity and stored by a subclass through the abstract setActivity.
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
import jp.co.milarix.backup.ui.preference.HelpPreferenceActivity;

public abstract class HelpPreferenceActivityBinding extends ViewDataBinding {

  @NonNull
  public static HelpPreferenceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HelpPreferenceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<HelpPreferenceActivityBinding>inflateInternal(inflater, R.layout.help_preference_activity, root, attachToRoot, component);
  }

  @NonNull
  public static HelpPreferenceActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HelpPreferenceActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null root and attachToRoot false leave the inflated view without a parent.
    return ViewDataBinding.<HelpPreferenceActivityBinding>inflateInternal(inflater, R.layout.help_preference_activity, null, false, component);
  }

  public static HelpPreferenceActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HelpPreferenceActivityBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Ties the view to help_preference_activity and casts the binding the library returns to this
    // type.
    return (HelpPreferenceActivityBinding)bind(component, view, R.layout.help_preference_activity);
  }

  /**
   * Null until setActivity stores an activity; getActivity returns it as is.
   */
  @Bindable
  protected HelpPreferenceActivity mActivity;

  protected HelpPreferenceActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @Nullable
  public HelpPreferenceActivity getActivity() {
    return mActivity;
  }

  public abstract void setActivity(@Nullable HelpPreferenceActivity activity);
}
