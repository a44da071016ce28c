/*
 * Implements the cloud-location item binding. It takes the three views of the item layout, and on
 * each pass it sets the label text from the item's service type and account name and the
 * drag-and-drop image from the restore-theme flag. Setters mark a dirty bit and request a rebind;
 * executeBindings takes and clears the bits and redoes only the label (bit 0x1 or 0x4) or the
 * image (bit 0x2 or 0x4).
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.R;

public class ItemBackupCloudLocationBindingImpl extends ItemBackupCloudLocationBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no id map, mapBindings fills the three slots only from the views it finds by
        // binding tag.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ItemBackupCloudLocationBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 3 must match the slots read below: 0 root layout, 1 label, 2 image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemBackupCloudLocationBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            );
        this.imgDragAndDrop.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the full-rebind bit 0x4, which both masks in executeBindings include,
                // so the next pass redraws both label and image.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (50 == variableId) {
            setItem((jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity.CloudInfoDetail) variable);
        }
        else if (49 == variableId) {
            // The cast unboxes, so a null or non-Boolean variable throws instead of returning
            // false.
            setIsRestoreTheme((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity.CloudInfoDetail Item) {
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 marks only the label for recompute; the image is left alone.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }
    @Override
    public void setIsRestoreTheme(boolean IsRestoreTheme) {
        this.mIsRestoreTheme = IsRestoreTheme;
        synchronized(this) {
            // Bit 0x2 marks only the image for recompute; the label text is left alone.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field count is 0, so no observable field is ever watched.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying then clearing under the lock lets a setter called during the updates below
            // queue another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        jp.co.milarix.backup.ui.activities.BackupCloudLocationActivity.CloudInfoDetail item = mItem;
        java.lang.String serviceTypeToStringItem = null;
        java.lang.String itemServiceType = null;
        android.graphics.drawable.Drawable androidxAppCompatResourcesGetDrawableImgDragAndDropContextIsRestoreThemeRChix = null;
        boolean isRestoreTheme = mIsRestoreTheme;
        java.lang.String name = null;
        java.lang.String itemAccountName = null;
        java.lang.String serviceTypeToString = null;

        if ((dirtyFlags & 0x5L) != 0) {



                // A null item leaves both strings null, so the service name is looked up for a
                // null type and nullToEmpty turns the missing account into an empty string. For
                // example, service name S with account a gives the label "S:a", and with a null
                // account it gives "S:".
                if (item != null) {
                    // read item.getServiceType()
                    itemServiceType = item.getServiceType();
                    // read item.getAccountName()
                    itemAccountName = item.getAccountName();
                }
                // read jp.co.milarix.backup.util.MultiCloudUtil2.getServiceNameFromServiceType(getRoot().getContext(), item.getServiceType(), false) + ":"
                serviceTypeToString = jp.co.milarix.backup.util.MultiCloudUtil2.getServiceNameFromServiceType(getRoot().getContext(), itemServiceType, false)
                    + ":";
                // read jp.co.milarix.util.StringUtil.nullToEmpty(item.getAccountName())
                name = jp.co.milarix.util.StringUtil.nullToEmpty(itemAccountName);


                // read jp.co.milarix.backup.util.MultiCloudUtil2.getServiceNameFromServiceType(getRoot().getContext(), item.getServiceType(), false) + ":" + jp.co.milarix.util.StringUtil.nullToEmpty(item.getAccountName())
                serviceTypeToStringItem = serviceTypeToString + name;
        }
        // true picks restore_cloud_location_slider and false picks backup_cloud_location_slider,
        // both resolved with the image view's own context.
        if ((dirtyFlags & 0x6L) != 0) {



                // read android.support.v7.content.res.AppCompatResources.getDrawable(imgDragAndDrop.getContext(), isRestoreTheme ? R.drawable.restore_cloud_location_slider : R.drawable.backup_cloud_location_slider)
                androidxAppCompatResourcesGetDrawableImgDragAndDropContextIsRestoreThemeRChix = android.support.v7.content.res.AppCompatResources.getDrawable(imgDragAndDrop.getContext(), isRestoreTheme ? R.drawable.restore_cloud_location_slider : R.drawable.backup_cloud_location_slider);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.imgDragAndDrop, androidxAppCompatResourcesGetDrawableImgDragAndDropContextIsRestoreThemeRChix);
        }
        // The label is set only on an item change or a full rebind, so toggling isRestoreTheme
        // leaves the text untouched.
        if ((dirtyFlags & 0x5L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, serviceTypeToStringItem);
        }
    }

    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): isRestoreTheme
        flag 2 (0x4L): null
        flag 3 (0x8L): isRestoreTheme ? R.drawable.restore_cloud_location_slider : R.drawable.backup_cloud_location_slider
        flag 4 (0x10L): isRestoreTheme ? R.drawable.restore_cloud_location_slider : R.drawable.backup_cloud_location_slider
    flag mapping end*/
}
