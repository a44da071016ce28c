/*
 * Declares a typed handle for the message text of the unlink_dbox_dialog_activity layout, a field
 * for the UnlinkDBoxDialogActivity variable, and static factories to inflate or bind that layout.
 * A subclass supplies the view through the constructor and implements setActivity.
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
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.UnlinkDBoxDialogActivity;

public abstract class UnlinkDboxDialogActivityBinding extends ViewDataBinding {
  /**
   * Set once by the constructor and never reassigned.
   */
  @NonNull
  public final TextView txtMessage;
  /**
   * Null until setActivity stores a value; getActivity returns it unchanged.
   */
  @Bindable
  protected UnlinkDBoxDialogActivity mActivity;

  protected UnlinkDboxDialogActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView txtMessage) {
    // _localFieldCount tells the base class how many observable fields the subclass tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.txtMessage = txtMessage;
  }

  public abstract void setActivity(@Nullable UnlinkDBoxDialogActivity activity);

  @Nullable
  public UnlinkDBoxDialogActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static UnlinkDboxDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil.getDefaultComponent() when no component is given.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UnlinkDboxDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates through the data binding library with this layout id; root and attachToRoot behave
    // as in LayoutInflater.inflate.
    return (UnlinkDboxDialogActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.unlink_dbox_dialog_activity, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static UnlinkDboxDialogActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UnlinkDboxDialogActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null parent and attachToRoot false, the caller attaches the returned root itself.
    return (UnlinkDboxDialogActivityBinding)ViewDataBinding.inflateInternal(inflater, R.layout.unlink_dbox_dialog_activity, null, false, bindingComponent);
  }

  public static UnlinkDboxDialogActivityBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UnlinkDboxDialogActivityBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Binds views already inflated from this layout and casts the result to this type.
    return (UnlinkDboxDialogActivityBinding)bind(bindingComponent, view, R.layout.unlink_dbox_dialog_activity);
  }
}
