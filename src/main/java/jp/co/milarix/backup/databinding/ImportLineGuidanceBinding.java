/*
 * Wires two buttons of a guidance screen to an ImportLineGuidanceActivity and exposes the guidance
 * text view. Two fixed click listeners carry ids 1 and 2, and the full rebind requested by the
 * constructor attaches them. Each click calls openLineApp for the first button or close for the
 * second on the activity set at that moment, or nothing if it is null.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.js3.ImportLineGuidanceActivity;

public class ImportLineGuidanceBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
  private static final IncludedLayouts includes = null;

  private static final SparseIntArray viewsWithIds;
  static {
    viewsWithIds = new SparseIntArray();
    // txt_click_here has no binding expression, so it is found by id at index 3 and exposed as
    // guidanceText, and its tag is left as it is.
    viewsWithIds.put(R.id.txt_click_here, 3);
  }
  // views
  private final LinearLayout container;
  private final android.widget.Button firstButton;
  private final android.widget.Button secondButton;
  public final android.widget.TextView guidanceText;
  // variables
  private ImportLineGuidanceActivity activity;
  // 0x1: activity changed, 0x2: everything needs rebinding
  private long mDirtyFlags = -1L;
  // listeners
  private final android.view.View.OnClickListener callback1;
  private final android.view.View.OnClickListener callback2;

  public ImportLineGuidanceBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // Slots 0 to 2 are the tagged container and buttons; slot 3 comes from the id map.
    final Object[] bindings = mapBindings(bindingComponent, root, 4, includes, viewsWithIds);
    this.container = (android.widget.LinearLayout) bindings[0];
    this.container.setTag(null);
    this.firstButton = (android.widget.Button) bindings[1];
    this.firstButton.setTag(null);
    this.secondButton = (android.widget.Button) bindings[2];
    this.secondButton.setTag(null);
    this.guidanceText = (android.widget.TextView) bindings[3];
    setRootTag(root);
    // listeners
    this.callback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
    this.callback2 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x2 alone drives listener attachment in executeBindings().
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  /**
   * Sets bit 0x1, which executeBindings() ignores. The listeners look up this.activity on each click.
   */
  public void setActivity(ImportLineGuidanceActivity activity) {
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
        // Capturing and zeroing the flags under one lock keeps a concurrent setter's bit for the
        // next pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    ImportLineGuidanceActivity activity = this.activity;
    if ((dirtyFlags & 0x2L) != 0) {
        // Runs only on a full rebind: the first button gets callback1 and the second gets
        // callback2.
        this.firstButton.setOnClickListener(callback1);
        this.secondButton.setOnClickListener(callback2);
    }
  }
  // Listener Stub Implementations
  @Override
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // A sourceId other than 1 or 2 does nothing.
    switch(sourceId) {
      case 1: {
        // activity
        ImportLineGuidanceActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        // A null activity, before setActivity() or after it was cleared, turns the click into a
        // no-op.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.openLineApp();
        }
        break;
      }
      case 2: {
        // activity
        ImportLineGuidanceActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.close();
        }
        break;
      }
    }
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observed fields are registered, so no field change is ever reported.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Only id 2 sets a variable; a null value is accepted and disables the actions of both
    // buttons.
    if (2 == variableId) {
      setActivity((ImportLineGuidanceActivity) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }
}
