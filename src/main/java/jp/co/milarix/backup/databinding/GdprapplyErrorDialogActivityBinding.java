/*
 * Declares the binding for the gdprapply_error_dialog_activity layout, with static inflate and
 * bind overloads, six view references and two bindable values. Each overload resolves to
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with that layout id. The six views are
 * final and handed in once through the constructor, so callers reach the icon, title, progress
 * bar, message and both buttons directly. mActivity and mHasCredential are read through plain
 * getters. Their setters are abstract, leaving a subclass to store the value and request a rebind,
 * as GdprapplyErrorDialogActivityBindingImpl does.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.GDPRApplyErrorDialogActivity;

public abstract class GdprapplyErrorDialogActivityBinding extends ViewDataBinding {

  @NonNull
  public static GdprapplyErrorDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GdprapplyErrorDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<GdprapplyErrorDialogActivityBinding>inflateInternal(inflater, R.layout.gdprapply_error_dialog_activity, root, attachToRoot, component);
  }

  @NonNull
  public static GdprapplyErrorDialogActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GdprapplyErrorDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null root and attachToRoot false leave the returned binding's root view without a parent.
    return ViewDataBinding.<GdprapplyErrorDialogActivityBinding>inflateInternal(inflater, R.layout.gdprapply_error_dialog_activity, null, false, component);
  }

  public static GdprapplyErrorDialogActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GdprapplyErrorDialogActivityBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (GdprapplyErrorDialogActivityBinding)bind(component, view, R.layout.gdprapply_error_dialog_activity);
  }

  @Bindable
  protected GDPRApplyErrorDialogActivity mActivity;

  /**
   * Defaults to false until setHasCredential is called; the implementation uses it as the enabled
   * state of positiveButton.
   */
  @Bindable
  protected boolean mHasCredential;

  public final ImageView icon;

  public final TextView message;

  public final Button negativeButton;

  public final Button positiveButton;

  public final ProgressBar progress;

  public final TextView title;

  /**
   * Arguments are matched by position, so their order must agree with the casts
   * GdprapplyErrorDialogActivityBindingImpl makes from its bindings array.
   */
  protected GdprapplyErrorDialogActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView icon, TextView message, Button negativeButton,
      Button positiveButton, ProgressBar progress, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.message = message;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.progress = progress;
    this.title = title;
  }

  @Nullable
  public GDPRApplyErrorDialogActivity getActivity() {
    return mActivity;
  }

  public abstract void setActivity(@Nullable GDPRApplyErrorDialogActivity activity);

  /**
   * Returns the last stored value, which starts as false.
   */
  public boolean getHasCredential() {
    return mHasCredential;
  }

  public abstract void setHasCredential(boolean hasCredential);
}
