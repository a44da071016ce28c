/*
 * Binds a layout of four tappable cloud options to a BackupCloudLocationAddActivity and switches
 * their icons according to a restore-mode flag. setActivity and setRestoreMode each store a value,
 * set a dirty bit and request a rebind; executeBindings then reads and clears the bits. Only a
 * restoreMode change or a full rebind changes the icons, and only a full rebind attaches the four
 * click listeners. Each listener carries an id from 1 to 4, which _internalCallbackOnClick maps to
 * one activity method; the activity is looked up at the moment of the tap.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupCloudLocationAddActivity;

public class BackupCloudLocationAddBinding extends android.databinding.ViewDataBinding implements jp.co.milarix.backup.generated.callback.OnClickListener.Listener  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Slot 9 is found by resource id rather than by tag, so dropboxLayout keeps its tag and
        // this class binds nothing to it.
        sViewsWithIds.put(R.id.layout_dbox, 9);
    }
    // views
    public final android.widget.LinearLayout dropboxLayout;
    /**
     * Slot 0, the root view; it gets no click listener.
     */
    private final android.widget.LinearLayout optionLayout1;
    private final android.widget.LinearLayout optionLayout2;
    private final android.widget.ImageView optionIcon1;
    private final android.widget.LinearLayout optionLayout3;
    private final android.widget.ImageView optionIcon2;
    private final android.widget.LinearLayout optionLayout4;
    private final android.widget.ImageView optionIcon3;
    private final android.widget.LinearLayout optionLayout5;
    private final android.widget.ImageView optionIcon4;
    // variables
    private BackupCloudLocationAddActivity activity;
    /**
     * Stays false until setRestoreMode is called, and false selects the backup drawables.
     */
    private boolean restoreMode;

    public BackupCloudLocationAddBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Ten slots: slots 1, 3, 5 and 7 hold the option layouts that receive taps, and slots 2,
        // 4, 6 and 8 hold the icon belonging to each of them.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.dropboxLayout = (android.widget.LinearLayout) bindings[9];
        this.optionLayout1 = (android.widget.LinearLayout) bindings[0];
        this.optionLayout1.setTag(null);
        this.optionLayout2 = (android.widget.LinearLayout) bindings[1];
        this.optionLayout2.setTag(null);
        this.optionIcon1 = (android.widget.ImageView) bindings[2];
        this.optionIcon1.setTag(null);
        this.optionLayout3 = (android.widget.LinearLayout) bindings[3];
        this.optionLayout3.setTag(null);
        this.optionIcon2 = (android.widget.ImageView) bindings[4];
        this.optionIcon2.setTag(null);
        this.optionLayout4 = (android.widget.LinearLayout) bindings[5];
        this.optionLayout4.setTag(null);
        this.optionIcon3 = (android.widget.ImageView) bindings[6];
        this.optionIcon3.setTag(null);
        this.optionLayout5 = (android.widget.LinearLayout) bindings[7];
        this.optionLayout5.setTag(null);
        this.optionIcon4 = (android.widget.ImageView) bindings[8];
        this.optionIcon4.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 4);
        mCallback3 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 3);
        mCallback1 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 1);
        mCallback2 = new jp.co.milarix.backup.generated.callback.OnClickListener(this, 2);
        // The full-rebind bit 0x4 falls inside both the icon mask 0x6 and the listener mask 0x4,
        // so the first pass sets the icons and the listeners.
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

    public void setActivity(BackupCloudLocationAddActivity activity) {
        this.activity = activity;
        synchronized(this) {
            // Only the click handler reads the activity, so this bit on its own triggers no view
            // update.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setRestoreMode(boolean restoreMode) {
        this.restoreMode = restoreMode;
        synchronized(this) {
            // Bit 0x2 falls inside mask 0x6 but outside 0x4, so a mode change redraws the icons
            // without attaching the listeners again.
            mDirtyFlags |= 0x2L;
        }
        // 49 is the variable id that setVariable routes to this setter.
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
        BackupCloudLocationAddActivity activity = this.activity;
        // The values are copied once, so a setter that runs during the pass cannot change them
        // halfway through.
        boolean restoreMode = this.restoreMode;
        android.graphics.drawable.Drawable androidDatabindingRootLocationCloudBackupLocationCloudDropboxDrawableRestoreLocationCloudDrawableBackupLocationCloudGdriveDrawable = null;
        android.graphics.drawable.Drawable androidDatabindingRootLocationCloudBackupLocationCloudSugarDrawableRestoreLocationCloudDrawable = null;
        android.graphics.drawable.Drawable androidDatabindingRootLocationCloudBackupLocationCloudGdriveDrawableRestoreLocationCloudDropboxDrawableBackupLocationCloudDropboxDrawable = null;
        android.graphics.drawable.Drawable androidDatabindingRootLocationCloudRestoreLocationCloudSugarDrawableBackupLocationCloudDrawable = null;

        // Mask 0x6 means a restoreMode change or a full rebind. For example, setRestoreMode(true)
        // alone leaves 0x2; 0x2 & 0x6 is nonzero, so restore_location_cloud is loaded here.
        if ((dirtyFlags & 0x6L) != 0) {
            if (restoreMode) {
                androidDatabindingRootLocationCloudBackupLocationCloudDropboxDrawableRestoreLocationCloudDrawableBackupLocationCloudGdriveDrawable = getDrawableFromResource(optionIcon2, R.drawable.restore_location_cloud);
                    dirtyFlags |= 0x10L;
            }
            else {
                androidDatabindingRootLocationCloudBackupLocationCloudDropboxDrawableRestoreLocationCloudDrawableBackupLocationCloudGdriveDrawable = getDrawableFromResource(optionIcon2, R.drawable.backup_location_cloud);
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
        if ((dirtyFlags & 0x6L) != 0) {
            if (restoreMode) {
                androidDatabindingRootLocationCloudBackupLocationCloudSugarDrawableRestoreLocationCloudDrawable = getDrawableFromResource(optionIcon4, R.drawable.restore_location_cloud);
                    dirtyFlags |= 0x400L;
            }
            else {
                androidDatabindingRootLocationCloudBackupLocationCloudSugarDrawableRestoreLocationCloudDrawable = getDrawableFromResource(optionIcon4, R.drawable.backup_location_cloud);
                    dirtyFlags |= 0x200L;
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            if (restoreMode) {
                androidDatabindingRootLocationCloudBackupLocationCloudGdriveDrawableRestoreLocationCloudDropboxDrawableBackupLocationCloudDropboxDrawable = getDrawableFromResource(this.optionIcon3, R.drawable.restore_location_cloud);
            }
            else {
                androidDatabindingRootLocationCloudBackupLocationCloudGdriveDrawableRestoreLocationCloudDropboxDrawableBackupLocationCloudDropboxDrawable = getDrawableFromResource(this.optionIcon3, R.drawable.backup_location_cloud);
            }
        }
        // Every icon gets the same choice, restore_location_cloud in restore mode and
        // backup_location_cloud otherwise. Only the view used for the resource lookup differs.
        if ((dirtyFlags & 0x6L) != 0) {
            if (restoreMode) {
                androidDatabindingRootLocationCloudRestoreLocationCloudSugarDrawableBackupLocationCloudDrawable = getDrawableFromResource(optionIcon1, R.drawable.restore_location_cloud);
            }
            else {
                androidDatabindingRootLocationCloudRestoreLocationCloudSugarDrawableBackupLocationCloudDrawable = getDrawableFromResource(optionIcon1, R.drawable.backup_location_cloud);
            }
        }

        // The icons are applied under the same mask that loaded the drawables. A pass that carries
        // only bit 0x1 therefore leaves them as they were.
        if ((dirtyFlags & 0x6L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.optionIcon1, androidDatabindingRootLocationCloudRestoreLocationCloudSugarDrawableBackupLocationCloudDrawable);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.optionIcon2, androidDatabindingRootLocationCloudBackupLocationCloudDropboxDrawableRestoreLocationCloudDrawableBackupLocationCloudGdriveDrawable);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.optionIcon3, androidDatabindingRootLocationCloudBackupLocationCloudGdriveDrawableRestoreLocationCloudDropboxDrawableBackupLocationCloudDropboxDrawable);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.optionIcon4, androidDatabindingRootLocationCloudBackupLocationCloudSugarDrawableRestoreLocationCloudDrawable);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // optionLayout2 to optionLayout5 receive ids 1 to 4; the root, optionLayout1, gets no
            // listener.
            this.optionLayout2.setOnClickListener(mCallback1);
            this.optionLayout3.setOnClickListener(mCallback2);
            this.optionLayout4.setOnClickListener(mCallback3);
            this.optionLayout5.setOnClickListener(mCallback4);
        }
    }

    // --------------------
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // activity
        BackupCloudLocationAddActivity activity = this.activity;
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // Id 1 calls startGoogleAuth, 2 startDropboxAuth, 3 startSugarSyncAuth and 4
        // checkBackupPrerequisites. Any other id matches no case and does nothing.
        switch(sourceId) {
            case 4: {
                // activity != null


                activityJavaLangObjectNull = (activity) != (null);
                // While the activity is null, a tap does nothing.
                if (activityJavaLangObjectNull) {

                    activity.checkBackupPrerequisites();
                }
                break;
            }
            case 3: {
                // activity != null


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.startSugarSyncAuth();
                }
                break;
            }
            case 1: {
                // activity != null


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.startGoogleAuth();
                }
                break;
            }
            case 2: {
                // activity != null


                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {

                    activity.startDropboxAuth();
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
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Starts as all ones, so hasPendingBindings reports true until the constructor's invalidateAll
     * replaces the value with 0x4 and a pass clears it.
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
            setActivity((BackupCloudLocationAddActivity) variable);
        }
        else if (49 == variableId) {
            // Unboxing the Boolean throws NullPointerException for null, and the cast throws
            // ClassCastException for any other type.
            setRestoreMode((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        // false tells the caller that this binding has no variable with that id.
        return variableSet;
    }
}
