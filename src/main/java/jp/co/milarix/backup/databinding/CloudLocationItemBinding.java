/*
 * Binds one cloud-location list row: a text view shows a CloudInfoDetail's storage-type label, a
 * colon and its account name, and an image view's drawable depends on restoreMode. Each setter
 * stores its variable, raises a dirty bit and requests a rebind. executeBindings() later takes and
 * clears the bits under the object lock and updates only the views whose inputs changed. Bit 0x1
 * drives the label, 0x2 the icon, and 0x4 forces both, so the first pass after construction fills
 * every view.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.common.StringUtils;

public class CloudLocationItemBinding extends ViewDataBinding {
  /**
   * No included layouts are declared, so mapBindings() has none to resolve.
   */
  private static final IncludedLayouts includes = null;

  /**
   * Null here means no view is located by id alone; all three views come from their tagged binding
   * indexes, and each has its tag cleared after capture.
   */
  private static final SparseIntArray viewsWithIds = null;
  // views
  private final LinearLayout container;
  /**
   * Public so callers can reach the icon, but its drawable is replaced on every pass that has bit
   * 0x2 or 0x4 set.
   */
  public final ImageView icon;
  private final TextView label;
  // variables
  private BackupCloudLocationActivity.CloudInfoDetail cloudInfo;
  private boolean restoreMode;
  // 0x1: cloudInfo changed, 0x2: restoreMode changed, 0x4: everything needs rebinding
  private long mDirtyFlags = -1L;

  public CloudLocationItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // Fills three slots: index 0 is the root container, 1 the label and 2 the icon.
    final Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewsWithIds);
    this.icon = (android.widget.ImageView) bindings[2];
    this.icon.setTag(null);
    this.container = (android.widget.LinearLayout) bindings[0];
    this.container.setTag(null);
    this.label = (android.widget.TextView) bindings[1];
    this.label.setTag(null);
    setRootTag(root);
    // mDirtyFlags starts as -1 with every bit set; this call replaces it with 0x4, so the first
    // pass refreshes both the label and the icon.
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs: 0x4 is inside both masks tested in executeBindings(), so any
        // pending 0x1 or 0x2 bit is already covered.
        mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit, including one raised by a setter after the last pass, counts as pending.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  public void setCloudInfo(BackupCloudLocationActivity.CloudInfoDetail cloudInfo) {
    // The field is written before the bit is raised, and ORing keeps a pending restoreMode change
    // from being dropped.
    this.cloudInfo = cloudInfo;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    // Notifies with id 50, the same id that setVariable() routes to this setter.
    notifyPropertyChanged(50);
    super.requestRebind();
  }
  public void setRestoreMode(boolean restoreMode) {
    this.restoreMode = restoreMode;
    synchronized(this) {
        mDirtyFlags |= 0x2L;
    }
    // Id 49 pairs with the restoreMode branch of setVariable().
    notifyPropertyChanged(49);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Reading and clearing the flags under one lock means a setter that runs during this pass
        // raises a fresh bit and triggers another pass instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // Local copies keep every computation below on one value of each variable, even if a setter
    // runs concurrently.
    BackupCloudLocationActivity.CloudInfoDetail cloudInfo = this.cloudInfo;
    boolean restoreMode = this.restoreMode;
    Drawable restoreModeDrawable = null;
    java.lang.String cloudInfoAccountName = null;
    java.lang.String StringUtilsNullToEmptyCloudInfoAccountName = null;
    java.lang.String usageLabel = null;
    java.lang.String labelColon = null;
    java.lang.String cloudInfoServiceName = null;
    java.lang.String labelColonStringUtilsNullToEmptyCloudInfoAccountName = null;

    // If cloudInfo is null, both names and the storage type label stay null. The account name
    // still passes through StringUtils.nullToEmpty.
    if ((dirtyFlags & 0x5L) != 0) {
        // cloudInfo
        if(cloudInfo!=null) {
            // read cloudInfoAccountName
            cloudInfoAccountName = cloudInfo.getAccountName();
            // read cloudInfoServiceName
            cloudInfoServiceName = cloudInfo.getServiceName();
            // read MultiCloudUtil2.getStorageTypeLabel(root.getContext(), cloudInfoServiceName, false)
            usageLabel = MultiCloudUtil2.getStorageTypeLabel(getRoot().getContext(), cloudInfoServiceName, false);
        }
        // read StringUtils.nullToEmpty(cloudInfoAccountName)
        StringUtilsNullToEmptyCloudInfoAccountName = StringUtils.nullToEmpty(cloudInfoAccountName);

        // read (usageLabel) + (":")
        labelColon = (usageLabel) + (":");


        // read (labelColon) + (StringUtils.nullToEmpty(cloudInfoAccountName))
        labelColonStringUtilsNullToEmptyCloudInfoAccountName = (labelColon) + (StringUtilsNullToEmptyCloudInfoAccountName);
    }
    // Runs when restoreMode changed (0x2) or on a full rebind (0x4); true picks the restore slider
    // drawable and false the backup slider drawable.
    if ((dirtyFlags & 0x6L) != 0) {
        if((dirtyFlags & 0x6L) != 0) {
            if(restoreMode) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }
        // restoreMode ? @drawable/restore_cloud_location_slider : @drawable/backup_cloud_location_slider
        restoreModeDrawable = getDrawableFromResource(this.icon, (restoreMode) ? (R.drawable.restore_cloud_location_slider) : (R.drawable.backup_cloud_location_slider));
    }
    if ((dirtyFlags & 0x6L) != 0) {
        // Uses the same 0x6 mask as the block above, so the icon is set only when a drawable was
        // just chosen.
        android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.icon, restoreModeDrawable);
    }
    if ((dirtyFlags & 0x5L) != 0) {
        // Example: a storage-type label X and an account name Y give the text X:Y; a change to
        // restoreMode alone leaves the label untouched.
        android.databinding.adapters.TextViewBindingAdapter.setText(this.label, labelColonStringUtilsNullToEmptyCloudInfoAccountName);
    }
  }
  /**
   * Delegates to the four-argument form, passing the component from android.databinding.DataBindingUtil.getDefaultComponent().
   */
  public static CloudLocationItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
  }
  public static CloudLocationItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
    // Inflates the item_backup_cloud_location layout; the cast succeeds only if that layout's
    // binding is this class, otherwise it throws ClassCastException.
    return (CloudLocationItemBinding)android.databinding.DataBindingUtil.inflate(inflater, jp.co.milarix.backup.R.layout.item_backup_cloud_location, root, attachToRoot, bindingComponent);
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The super call registers zero observed fields, so no field observer exists to call this;
    // false tells the base class nothing needs rebinding.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Returns true only for ids 50 and 49; any other id leaves the binding unchanged and returns
    // false.
    if (50 == variableId) {
      setCloudInfo((BackupCloudLocationActivity.CloudInfoDetail) variable);
    }
    else if (49 == variableId) {
      // The Boolean is unboxed into setRestoreMode's boolean parameter, so a null value throws
      // NullPointerException and a non-Boolean value throws ClassCastException.
      setRestoreMode((Boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }
}
