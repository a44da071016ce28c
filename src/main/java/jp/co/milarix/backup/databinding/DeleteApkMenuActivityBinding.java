/*
 * Declares the typed binding for the delete_apk_menu_activity layout, exposing its check box, list
 * and row views plus the bindable activity variable. The static inflate and bind overloads all
 * resolve to the ViewDataBinding helpers with R.layout.delete_apk_menu_activity, using
 * DataBindingUtil's default component when the caller gives none.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.milarix.backup.R;

public abstract class DeleteApkMenuActivityBinding extends ViewDataBinding {
  public final android.widget.CheckBox chkDeleteAllExceptLatest;

  public final android.widget.ListView listApp;

  public final android.widget.LinearLayout llDeleteAllExceptLatest;

  // variables
  @Bindable
  protected jp.co.milarix.backup.ui.activities.DeleteApkMenuActivity mActivity;

  /**
   * Views arrive already resolved and cast by the subclass constructor; this class only stores
   * them in final fields.
   */
  protected DeleteApkMenuActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, android.widget.CheckBox chkDeleteAllExceptLatest,
      android.widget.ListView listApp, android.widget.LinearLayout llDeleteAllExceptLatest) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chkDeleteAllExceptLatest = chkDeleteAllExceptLatest;
    this.listApp = listApp;
    this.llDeleteAllExceptLatest = llDeleteAllExceptLatest;
  }

  /**
   * Implemented by the subclass, which also marks the binding dirty and schedules a rebind.
   */
  public abstract void setActivity(jp.co.milarix.backup.ui.activities.DeleteApkMenuActivity Activity);

  public jp.co.milarix.backup.ui.activities.DeleteApkMenuActivity getActivity() {
    return mActivity;
  }

  /**
   * root and attachToRoot are passed through to inflation; with attachToRoot true the new view is
   * added to root.
   */
  public static DeleteApkMenuActivityBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeleteApkMenuActivityBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    return (DeleteApkMenuActivityBinding)inflateInternal(inflater, R.layout.delete_apk_menu_activity, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent and without attaching.
   */
  public static DeleteApkMenuActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeleteApkMenuActivityBinding inflate(LayoutInflater inflater,
      Object bindingComponent) {
    return (DeleteApkMenuActivityBinding)inflateInternal(inflater, R.layout.delete_apk_menu_activity, null, false, bindingComponent);
  }

  public static DeleteApkMenuActivityBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeleteApkMenuActivityBinding bind(View view,
      Object bindingComponent) {
    // Binds an existing view tree, which must have been inflated from delete_apk_menu_activity;
    // the result is cast to this type.
    return (DeleteApkMenuActivityBinding)bind(bindingComponent, view, R.layout.delete_apk_menu_activity);
  }
}
