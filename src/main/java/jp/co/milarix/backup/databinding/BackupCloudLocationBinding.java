/*
 * Binds a cloud-location list screen to a BackupCloudLocationActivity and styles it for either
 * backup or restore. setRestoreMode selects the location image, the plus image and the action
 * button's background. A full rebind also attaches the click listeners: id 1 on the plus image and
 * id 2 on the action button. Taps go through _internalCallbackOnClick, which calls
 * addCloudLocation or closeActivity on the activity held at that moment.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity;

public class BackupCloudLocationBinding extends android.databinding.ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Slot 4 is found by resource id, so touchListView keeps its tag and is exposed as a
        // public field; this class binds no values to it.
        sViewsWithIds.put(R.id.touchListView, 4);
    }
    // views
    private final android.widget.LinearLayout rootLayout;
    private final android.widget.ImageView locationImage;
    private final android.widget.ImageView plusImage;
    private final android.widget.Button actionButton;
    public final jp.co.milarix.backup.ui.widget.TouchListView touchListView;
    // variables
    private BackupCloudLocationActivity activity;
    private boolean restoreMode;

    public BackupCloudLocationBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: root, location image, plus image, action button and list.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.locationImage = (android.widget.ImageView) bindings[1];
        this.locationImage.setTag(null);
        this.plusImage = (android.widget.ImageView) bindings[2];
        this.plusImage.setTag(null);
        this.actionButton = (android.widget.Button) bindings[3];
        this.actionButton.setTag(null);
        this.touchListView = (jp.co.milarix.backup.ui.widget.TouchListView) bindings[4];
        setRootTag(root);
        // listeners
        mCallback2 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        mCallback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        // The full-rebind bit 0x4 falls inside both mask 0x6 and mask 0x4, so the first pass sets
        // the drawables and the listeners.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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

    public void setActivity(BackupCloudLocationActivity activity) {
        this.activity = activity;
        synchronized(this) {
            // No view is fed from the activity, so this bit alone leads to a pass that changes
            // nothing.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setRestoreMode(boolean restoreMode) {
        this.restoreMode = restoreMode;
        synchronized(this) {
            // Bit 0x2 matches mask 0x6 but not 0x4, so a mode change restyles the three views and
            // leaves the listeners as they are.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }
    public boolean isRestoreMode() {
        return restoreMode;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BackupCloudLocationActivity activity = this.activity;
        boolean restoreMode = this.restoreMode;
        android.graphics.drawable.Drawable androidDatabindingRootPlusButtonAndroidStateDrawablePlusImageAndroidStateDrawableRestoreCloudLocationPlusDrawableBackupCloudLocationPlus = null;
        android.graphics.drawable.Drawable androidDatabindingRootButtonRedBackgroundActionButtonButtonRedBackgroundRestoreButtonBlueBackground = null;
        android.graphics.drawable.Drawable androidDatabindingRootLocationCloudRestoreLocationCloudDrawableBackupLocationCloudDrawable = null;

        // With restoreMode true the plus image uses restore_cloud_location_plus; otherwise it uses
        // backup_cloud_location_plus.
        if ((dirtyFlags & 0x6L) != 0) {
            if (restoreMode) {
                androidDatabindingRootPlusButtonAndroidStateDrawablePlusImageAndroidStateDrawableRestoreCloudLocationPlusDrawableBackupCloudLocationPlus = getDrawableFromResource(plusImage, R.drawable.restore_cloud_location_plus);
                    dirtyFlags |= 0x10L;
            }
            else {
                androidDatabindingRootPlusButtonAndroidStateDrawablePlusImageAndroidStateDrawableRestoreCloudLocationPlusDrawableBackupCloudLocationPlus = getDrawableFromResource(plusImage, R.drawable.backup_cloud_location_plus);
                    dirtyFlags |= 0x8L;
            }
                if ((dirtyFlags & 0x6L) != 0) {
                    if (restoreMode) {
                        dirtyFlags |= 0x40L;
                    }
                    else {
                        dirtyFlags |= 0x20L;
                    }
                }
                if ((dirtyFlags & 0x6L) != 0) {
                    if (restoreMode) {
                        dirtyFlags |= 0x100L;
                    }
                    else {
                        dirtyFlags |= 0x80L;
                    }
                }
        }
        // Restore mode gives the button sel_btn_blue, and backup mode gives it sel_btn_red.
        if ((dirtyFlags & 0x6L) != 0) {
            if (restoreMode) {
                androidDatabindingRootButtonRedBackgroundActionButtonButtonRedBackgroundRestoreButtonBlueBackground = getDrawableFromResource(actionButton, R.drawable.sel_btn_blue);
            }
            else {
                androidDatabindingRootButtonRedBackgroundActionButtonButtonRedBackgroundRestoreButtonBlueBackground = getDrawableFromResource(actionButton, R.drawable.sel_btn_red);
            }
        }
        // The location image uses the same pair as the add screen: restore_location_cloud or
        // backup_location_cloud.
        if ((dirtyFlags & 0x6L) != 0) {
            if (restoreMode) {
                androidDatabindingRootLocationCloudRestoreLocationCloudDrawableBackupLocationCloudDrawable = getDrawableFromResource(locationImage, R.drawable.restore_location_cloud);
            }
            else {
                androidDatabindingRootLocationCloudRestoreLocationCloudDrawableBackupLocationCloudDrawable = getDrawableFromResource(locationImage, R.drawable.backup_location_cloud);
            }
        }

        if ((dirtyFlags & 0x6L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.locationImage, androidDatabindingRootLocationCloudRestoreLocationCloudDrawableBackupLocationCloudDrawable);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.plusImage, androidDatabindingRootPlusButtonAndroidStateDrawablePlusImageAndroidStateDrawableRestoreCloudLocationPlusDrawableBackupCloudLocationPlus);
            // The button's drawable goes through setBackground rather than setImageDrawable,
            // because a Button has a background, not image content.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.actionButton, androidDatabindingRootButtonRedBackgroundActionButtonButtonRedBackgroundRestoreButtonBlueBackground);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // A tap on the plus image is id 1 and calls addCloudLocation; a tap on the action
            // button is id 2 and calls closeActivity.
            this.plusImage.setOnClickListener(mCallback1);
            this.actionButton.setOnClickListener(mCallback2);
        }
    }

    // --------------------
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // activity
        BackupCloudLocationActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // Ids other than 1 and 2 do nothing, and so does any tap while the activity is null.
        switch(sourceId) {
            case 1: {
                // activity != null


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.addCloudLocation();
                }
                break;
            }
            case 2: {
                // activity != null


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.closeActivity();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // --------------------
    // Listeners
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback1;
    /**
     * All ones at first, then replaced by 0x4 in the constructor; hasPendingBindings stays true
     * until a pass clears it.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activity
        flag 1 (0x2L): restoreMode
        flag 2 (0x4L): invalidateAll
    flag mapping end*/

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((BackupCloudLocationActivity) variable);
        }
        else if (49 == variableId) {
            // Unboxing throws NullPointerException for null, and a value that is not a Boolean
            // throws ClassCastException.
            setRestoreMode((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
