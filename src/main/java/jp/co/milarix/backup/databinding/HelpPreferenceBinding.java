/*
 * Connects three text labels in a help-preference header to a HelpPreferenceActivity. The
 * constructor captures the views, creates three fixed click listeners numbered 1 to 3 and requests
 * a full rebind, and that first executeBindings() pass attaches them. A click is routed by its
 * number to showAboutDialog, showHelpDialog or showVersionInfo on whichever activity is set at
 * that moment, and is ignored while none is set.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.ui.preference.HelpPreferenceActivity;

public class HelpPreferenceBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
  private static final IncludedLayouts includes = null;

  /**
   * Null: all four views are taken from their binding tags and none by id.
   */
  private static final SparseIntArray viewsWithIds = null;
  // views
  private final LinearLayout headerContainer;
  private final TextView firstLabel;
  private final TextView secondLabel;
  private final TextView thirdLabel;
  // variables
  private HelpPreferenceActivity activity;
  // 0x1: activity changed, 0x2: everything needs rebinding
  private long mDirtyFlags = -1L;
  // listeners
  private final android.view.View.OnClickListener callback1;
  private final android.view.View.OnClickListener callback2;
  private final android.view.View.OnClickListener callback3;

  public HelpPreferenceBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // Index 0 is the header container and 1 to 3 are the labels in order; each one has its tag
    // cleared below.
    final Object[] bindings = mapBindings(bindingComponent, root, 4, includes, viewsWithIds);
    this.headerContainer = (android.widget.LinearLayout) bindings[0];
    this.headerContainer.setTag(null);
    this.firstLabel = (android.widget.TextView) bindings[1];
    this.firstLabel.setTag(null);
    this.secondLabel = (android.widget.TextView) bindings[2];
    this.secondLabel.setTag(null);
    this.thirdLabel = (android.widget.TextView) bindings[3];
    this.thirdLabel.setTag(null);
    setRootTag(root);
    // listeners
    this.callback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
    this.callback2 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
    this.callback3 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        // Assigning 0x2 rather than ORing it discards a pending 0x1, which produces no view change
        // anyway.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any pending bit counts as unfinished work, including 0x1, even though executeBindings() acts only on
        // 0x2.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  /**
   * Only bit 0x1 is set, and executeBindings() does not act on it. Handlers fetch this.activity when clicked, so
   * swapping it needs no rewiring.
   */
  public void setActivity(HelpPreferenceActivity activity) {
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
        // Flags are taken and cleared together, so a setActivity() call during this pass raises
        // its bit for a later pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    HelpPreferenceActivity activity = this.activity;
    if ((dirtyFlags & 0x2L) != 0) {
        // firstLabel gets callback1, secondLabel callback2 and thirdLabel callback3, but only when
        // bit 0x2 is set.
        this.firstLabel.setOnClickListener(callback1);
        this.secondLabel.setOnClickListener(callback2);
        this.thirdLabel.setOnClickListener(callback3);
    }
  }
  // Listener Stub Implementations
  @Override
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // A sourceId outside 1 to 3 falls out of the switch with no action.
    switch(sourceId) {
      case 2: {
        // activity
        HelpPreferenceActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        // Guards against clicks that arrive before setActivity() or after null was set.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.showHelpDialog();
        }
        break;
      }
      case 1: {
        // activity
        HelpPreferenceActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.showAboutDialog();
        }
        break;
      }
      case 3: {
        // activity
        HelpPreferenceActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.showVersionInfo();
        }
        break;
      }
    }
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Zero observed fields were registered, so nothing is ever rebound from here.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Id 2 is the only variable; any other id returns false with no effect.
    if (2 == variableId) {
      setActivity((HelpPreferenceActivity) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }
}
