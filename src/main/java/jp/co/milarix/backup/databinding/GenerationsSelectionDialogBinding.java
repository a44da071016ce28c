/*
 * Binds a dialog layout holding a list and two buttons to a
 * GenerationsOfStandardAppSelectionDialogActivity. Each button gets one of two fixed
 * OnClickListener objects that carry a source id. A click comes back through
 * _internalCallbackOnClick, which reads the current activity and calls onOkClick for id 1 or
 * onCancelClick for id 2, doing nothing while the activity is null. The listeners are attached
 * only on a full rebind (bit 0x2), which the constructor requests.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.dialog.GenerationsOfStandardAppSelectionDialogActivity;

public class GenerationsSelectionDialogBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
  private static final IncludedLayouts includes = null;

  private static final SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new SparseIntArray();
    // The list has an id but no binding expression, so it is found through this map at index 3,
    // and unlike the other views its tag is not cleared.
    viewsWithIds.put(R.id.list, 3);
  }
  // views
  private final LinearLayout container;
  private final android.widget.Button firstButton;
  private final android.widget.Button secondButton;
  public final android.widget.ListView list;
  // variables
  private GenerationsOfStandardAppSelectionDialogActivity activity;
  // 0x1: activity changed, 0x2: everything needs rebinding
  private long mDirtyFlags = -1L;
  // listeners
  private final android.view.View.OnClickListener callback2;
  private final android.view.View.OnClickListener callback1;

  public GenerationsSelectionDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // Four slots: 0 the container, 1 the first button, 2 the second button, 3 the list.
    final Object[] bindings = mapBindings(bindingComponent, root, 4, includes, viewsWithIds);
    this.list = (android.widget.ListView) bindings[3];
    this.container = (android.widget.LinearLayout) bindings[0];
    this.container.setTag(null);
    this.firstButton = (android.widget.Button) bindings[1];
    this.firstButton.setTag(null);
    this.secondButton = (android.widget.Button) bindings[2];
    this.secondButton.setTag(null);
    setRootTag(root);
    // listeners
    this.callback2 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
    this.callback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
    // Leaves only bit 0x2 set, so the first pass in executeBindings() attaches both button listeners.
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the only bit executeBindings() tests, so this is what makes listener attachment
        // happen.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Also true while only bit 0x1 is pending, even though a pass for it changes no view.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  /**
   * Sets only bit 0x1, which executeBindings() never tests. The callbacks read this.activity at click time, so a
   * new or null activity takes effect on the next click without rewiring.
   */
  public void setActivity(GenerationsOfStandardAppSelectionDialogActivity activity) {
    this.activity = activity;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Snapshot and clear under the lock, so a concurrent setter's bit survives for the next
        // pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    GenerationsOfStandardAppSelectionDialogActivity activity = this.activity;
    // The first button gets callback1 (OK) and the second gets callback2 (cancel); this happens
    // only when bit 0x2 was set.
    if ((dirtyFlags & 0x2L) != 0) {
        this.firstButton.setOnClickListener(callback1);
        this.secondButton.setOnClickListener(callback2);
    }
  }
  // Listener Stub Implementations
  @Override
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // A sourceId other than 1 or 2 matches no case and the click is ignored.
    switch(sourceId) {
      case 2: {
        // activity
        GenerationsOfStandardAppSelectionDialogActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        // A click that arrives before setActivity(), or after the activity was set to null, does
        // nothing.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.onCancelClick();
        }
        break;
      }
      case 1: {
        // activity
        GenerationsOfStandardAppSelectionDialogActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.onOkClick();
        }
        break;
      }
    }
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observed fields exist, because zero was passed to super, so this always reports no
    // change.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Only id 2 is accepted; the cast throws ClassCastException for any other object type, while
    // null passes and clears the activity.
    if (2 == variableId) {
      setActivity((GenerationsOfStandardAppSelectionDialogActivity) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }
}
