/*
 * Binds one row of the easy-import application list to a RestoreApkUtil.RestoreInfo.
 * setRestoreInfo stores the info, marks it dirty and requests a rebind. executeBindings then reads
 * the checked state and metadata and pushes them into the check box, title, comment row and
 * offered-by text. The comment row is hidden when the metadata has no recommend comment, and the
 * offered-by text falls back to the package name when offeredBy is null. The setter, invalidateAll
 * and executeBindings share the dirty flags under the instance lock.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import jp.co.milarix.backup.ApplicationListMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.RestoreApkUtil;

public class ItemEasyImportApplicationListBindingImpl extends ItemEasyImportApplicationListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only ll_white and biv_icon are looked up by id, in slots 6 and 7. Slots 0 to 5 hold the
        // root and the views bound to expressions, so mapBindings is asked for 8 slots.
        sViewsWithIds.put(R.id.ll_white, 6);
        sViewsWithIds.put(R.id.biv_icon, 7);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView4;

    public ItemEasyImportApplicationListBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemEasyImportApplicationListBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (jp.co.milarix.backup.ui.widget.BackupApplicationListIconView) bindings[7]
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[3]
            );
        // chkItem and txtTitle get the fixed string tags "check" and "title" instead of having
        // their tags cleared, so these two views stay identifiable by those strings.
        this.chkItem.setTag("check");
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.txtTitle.setTag("title");
        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The full-rebind bit falls inside mask 0x3 together with the restoreInfo bit, so
                // executeBindings treats it the same as a new restoreInfo.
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

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 69 is accepted; it is the same id that setRestoreInfo announces through
        // notifyPropertyChanged.
        if (69 == variableId) {
            setRestoreInfo((RestoreApkUtil.RestoreInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setRestoreInfo(@Nullable RestoreApkUtil.RestoreInfo RestoreInfo) {
        this.mRestoreInfo = RestoreInfo;
        synchronized(this) {
            // The info is not registered for change listening (the local field count is 0). Later
            // edits to its fields reach the row only when this setter or invalidateAll runs again.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(69);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. A setter call made during binding then
        // marks a fresh rebind instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String restoreInfoMetadataPackageName = null;
        boolean restoreInfoChecked = false;
        java.lang.String restoreInfoMetadataApplicationName = null;
        java.lang.String restoreInfoMetadataRecommendComment = null;
        boolean restoreInfoMetadataOfferedByMissing = false;
        boolean restoreInfoMetadataRecommendCommentMissing = false;
        int mboundView1Visibility = 0;
        ApplicationListMetadata restoreInfoMetadata = null;
        java.lang.String restoreInfoMetadataOfferedBy = null;
        java.lang.String offeredByText = null;

        RestoreApkUtil.RestoreInfo restoreInfo = mRestoreInfo;

        // Mask 0x3 covers both a new restoreInfo and a full rebind, and every view update below
        // waits on it. With a null restoreInfo the checked state stays false and all texts stay
        // null.
        if ((dirtyFlags & 0x3L) != 0) {

                if (restoreInfo != null) {
                    // read restoreInfo.metadata
                    restoreInfoMetadata = restoreInfo.metadata;
                    // read restoreInfo.checked
                    restoreInfoChecked = restoreInfo.checked;
                }

                if (restoreInfoMetadata != null) {
                    // read restoreInfo.metadata.applicationName
                    restoreInfoMetadataApplicationName = restoreInfoMetadata.applicationName;
                    // read restoreInfo.metadata.offeredBy
                    restoreInfoMetadataOfferedBy = restoreInfoMetadata.offeredBy;
                    // read restoreInfo.metadata.recommendComment
                    restoreInfoMetadataRecommendComment = restoreInfoMetadata.recommendComment;
                }

                // read restoreInfo.metadata.offeredBy == null
                restoreInfoMetadataOfferedByMissing = (restoreInfoMetadataOfferedBy) == (null);
                // read restoreInfo.metadata.recommendComment == null
                restoreInfoMetadataRecommendCommentMissing = (restoreInfoMetadataRecommendComment) == (null);
            // Bits 0x10 and 0x20 are added only to the local copy and record which branch of the
            // offered-by choice applies. 0x20 means offeredBy is null, so the package name must be
            // read.
            if((dirtyFlags & 0x3L) != 0) {
                if(restoreInfoMetadataOfferedByMissing) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                // Bits 0x4 and 0x8 likewise record whether the recommend comment is missing.
                if(restoreInfoMetadataRecommendCommentMissing) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // the comment row is hidden when there is no comment
                mboundView1Visibility = ((restoreInfoMetadataRecommendCommentMissing) ? (View.GONE) : (View.VISIBLE));
        }
        // The package name is read only when offeredBy is null, because its only use is as the
        // fallback. Example: offeredBy null and packageName "a.b" set bit 0x20, so offeredByText
        // becomes "a.b". A non-null offeredBy sets 0x10 instead, and packageName stays null.
        if ((dirtyFlags & 0x20L) != 0) {

                if (restoreInfoMetadata != null) {
                    // read restoreInfo.metadata.packageName
                    restoreInfoMetadataPackageName = restoreInfoMetadata.packageName;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

                // read restoreInfo.metadata.offeredBy == null ? restoreInfo.metadata.packageName : restoreInfo.metadata.offeredBy
                offeredByText = ((restoreInfoMetadataOfferedByMissing) ? (restoreInfoMetadataPackageName) : (restoreInfoMetadataOfferedBy));
        }
        // All five views are written together. When the comment is missing, its text is still set,
        // to null, while its row is GONE.
        if ((dirtyFlags & 0x3L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.chkItem, restoreInfoChecked);
            this.mboundView1.setVisibility(mboundView1Visibility);
            TextViewBindingAdapter.setText(this.mboundView2, restoreInfoMetadataRecommendComment);
            TextViewBindingAdapter.setText(this.mboundView4, offeredByText);
            TextViewBindingAdapter.setText(this.txtTitle, restoreInfoMetadataApplicationName);
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Begins with all bits set, so the row counts as pending until the first executeBindings.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): restoreInfo
        flag 1 (0x2L): null
    flag mapping end*/
}
