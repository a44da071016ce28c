/*
 * Declares the typed binding for the delete_backup_data_activity layout, holding its check box,
 * row layout and list plus the bindable DeleteBackupDataActivity variable. Its static inflate and
 * bind overloads resolve to inflateInternal or bind with R.layout.delete_backup_data_activity,
 * taking DataBindingUtil's default component when the caller passes none.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.DeleteBackupDataActivity;

public abstract class DeleteBackupDataActivityBinding extends ViewDataBinding {
  public final CheckBox chkDeleteAllExceptLatest;

  public final LinearLayout llDeleteAllExceptLatest;

  public final ListView lvDelete;

  // variables
  @Bindable
  protected DeleteBackupDataActivity mActivity;

  /**
   * Receives views already cast by the subclass from its slot array; the three fields are final
   * and set only here.
   */
  protected DeleteBackupDataActivityBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CheckBox chkDeleteAllExceptLatest,
      LinearLayout llDeleteAllExceptLatest, ListView lvDelete) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chkDeleteAllExceptLatest = chkDeleteAllExceptLatest;
    this.llDeleteAllExceptLatest = llDeleteAllExceptLatest;
    this.lvDelete = lvDelete;
  }

  /**
   * The subclass stores the activity, marks it dirty and schedules a rebind.
   */
  public abstract void setActivity(DeleteBackupDataActivity Activity);

  public DeleteBackupDataActivity getActivity() {
    return mActivity;
  }

  public static DeleteBackupDataActivityBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The returned binding is cast to this type, so the layout must map to a binding of this class.
   */
  @Deprecated
  public static DeleteBackupDataActivityBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    return (DeleteBackupDataActivityBinding)inflateInternal(inflater, R.layout.delete_backup_data_activity, root, attachToRoot, bindingComponent);
  }

  public static DeleteBackupDataActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeleteBackupDataActivityBinding inflate(LayoutInflater inflater,
      Object bindingComponent) {
    // Parentless inflation: null root and attachToRoot false.
    return (DeleteBackupDataActivityBinding)inflateInternal(inflater, R.layout.delete_backup_data_activity, null, false, bindingComponent);
  }

  public static DeleteBackupDataActivityBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DeleteBackupDataActivityBinding bind(View view,
      Object bindingComponent) {
    // The view must come from delete_backup_data_activity for the binding to be found.
    return (DeleteBackupDataActivityBinding)bind(bindingComponent, view, R.layout.delete_backup_data_activity);
  }
}
