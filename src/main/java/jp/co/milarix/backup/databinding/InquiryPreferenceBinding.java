/*
 * Routes clicks on a contact label and a contact container to an InquiryPreferenceActivity. Two
 * fixed listeners with ids 1 and 2 are attached in the first executeBindings() pass, which follows
 * the constructor's full rebind request. On a click, id 1 calls openFaq and id 2 calls
 * sendInquiryMail on the activity current at that time, and the call is skipped when that activity
 * is null.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.ui.preference.InquiryPreferenceActivity;

public class InquiryPreferenceBinding extends ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener {
  private static final IncludedLayouts includes = null;

  /**
   * Null: all three views come from their binding tags.
   */
  private static final SparseIntArray viewsWithIds = null;
  // views
  private final LinearLayout headerContainer;
  private final TextView contactLabel;
  private final LinearLayout contactContainer;
  // variables
  private InquiryPreferenceActivity activity;
  // 0x1: activity changed, 0x2: everything needs rebinding
  private long mDirtyFlags = -1L;
  // listeners
  private final android.view.View.OnClickListener callback1;
  private final android.view.View.OnClickListener callback2;

  public InquiryPreferenceBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // Index 0 is the header container, 1 the contact label and 2 the contact container.
    final Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewsWithIds);
    this.headerContainer = (android.widget.LinearLayout) bindings[0];
    this.headerContainer.setTag(null);
    this.contactLabel = (android.widget.TextView) bindings[1];
    this.contactLabel.setTag(null);
    this.contactContainer = (android.widget.LinearLayout) bindings[2];
    this.contactContainer.setTag(null);
    setRootTag(root);
    // listeners
    this.callback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
    this.callback2 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        // Sets the full-rebind bit, the only bit executeBindings() acts on.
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
   * executeBindings() never acts on bit 0x1. Clicks resolve this.activity at the moment they happen, so a
   * replaced activity is used at once.
   */
  public void setActivity(InquiryPreferenceActivity activity) {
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
        // Read and reset together, so a bit raised during the pass is not lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    InquiryPreferenceActivity activity = this.activity;
    if ((dirtyFlags & 0x2L) != 0) {
        // Attached only when bit 0x2 is set, so a later setActivity() needs no reattachment.
        this.contactLabel.setOnClickListener(callback1);
        this.contactContainer.setOnClickListener(callback2);
    }
  }
  // Listener Stub Implementations
  @Override
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // An unknown sourceId matches no case and does nothing.
    switch(sourceId) {
      case 2: {
        // activity
        InquiryPreferenceActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        // Skips the call while no activity is set.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.sendInquiryMail();
        }
        break;
      }
      case 1: {
        // activity
        InquiryPreferenceActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;

        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            activity.openFaq();
        }
        break;
      }
    }
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Always false, because no observable fields are registered.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Accepts only id 2; any other id returns false.
    if (2 == variableId) {
      setActivity((InquiryPreferenceActivity) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }
}
