/*
 * Binds a RestoreApkUtil.RestoreInfo to a restore-list row: a check box, the application name, an
 * optional recommend-comment block and a provider line. setRestoreInfo, or setVariable with id 69,
 * stores the object, sets dirty bit 0x1 and requests a rebind, while invalidateAll sets bit 0x2.
 * executeBindings then takes and clears the flags under the lock, reads the metadata null-safely
 * and writes every bound view. The provider line falls back to the package name when offeredBy is
 * null, and the comment block is hidden when recommendComment is null.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.ApplicationListMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.widget.BackupApplicationListIconView;
import jp.co.milarix.backup.util.RestoreApkUtil;

public class ItemRestoreApplicationListBindingImpl extends ItemRestoreApplicationListBinding {

    /**
     * No included layouts; only ll_white and biv_icon are found by id and go to slots 6 and 7 of
     * the bindings array, and mapBindings fills the other slots from the layout.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_white, 6);
        sViewsWithIds.put(R.id.biv_icon, 7);
    }

    // views
    private final LinearLayout mboundView0;
    private final LinearLayout mboundView1;
    private final TextView mboundView2;
    private final TextView mboundView4;

    public ItemRestoreApplicationListBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Eight slots, matching indices 0 to 7 read by the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemRestoreApplicationListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable is watched, which is why onFieldChange
        // always returns false. The superclass gets the icon from slot 7, the check box from slot
        // 5, ll_white from slot 6 and the title from slot 3.
        super(bindingComponent, root, 0
            , (BackupApplicationListIconView) bindings[7]
            , (CheckBox) bindings[5]
            , (LinearLayout) bindings[6]
            , (TextView) bindings[3]
            );
        // The check box and title get string tags, while the other bound views have their tags
        // cleared to null.
        this.chkItem.setTag("check");
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.txtTitle.setTag("title");
        setRootTag(root);
        // Binding runs even if no RestoreInfo is ever set. With a null restoreInfo the box is
        // unchecked, the comment block is GONE and all texts are null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR. Any bit in 0x3 leads to the same full pass, so
                // dropping 0x1 here loses nothing.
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

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 69 is the same id passed to notifyPropertyChanged. Any other id returns false, so the
        // caller learns the variable was not taken.
        if (69 == variableId) {
            setRestoreInfo((RestoreApkUtil.RestoreInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRestoreInfo(RestoreApkUtil.RestoreInfo RestoreInfo) {
        // The field is written before the flag is set and the rebind requested, so the pending
        // pass reads the new object.
        this.mRestoreInfo = RestoreInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(69);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared in one locked step. A setRestoreInfo arriving
            // mid-pass then sets fresh bits that cause another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String restoreInfoMetadataApplicationName = null;
        boolean restoreInfoChecked = false;
        int restoreInfoMetadataRecommendCommentNullViewGONEViewVISIBLE = 0;
        ApplicationListMetadata restoreInfoMetadata = null;
        String restoreInfoMetadataPackageName = null;
        String restoreInfoMetadataOfferedBy = null;
        boolean restoreInfoMetadataOfferedByNull = false;
        boolean restoreInfoMetadataRecommendCommentNull = false;
        String restoreInfoMetadataRecommendComment = null;
        String restoreInfoMetadataOfferedByNullPackageNameOfferedBy = null;
        RestoreApkUtil.RestoreInfo restoreInfo = mRestoreInfo;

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
                restoreInfoMetadataOfferedByNull = (restoreInfoMetadataOfferedBy) == (null);
                // read restoreInfo.metadata.recommendComment == null
                restoreInfoMetadataRecommendCommentNull = (restoreInfoMetadataRecommendComment) == (null);
            // Bit 0x20 marks that offeredBy is null, and 0x10 that it is not. Only 0x20 is tested
            // later, so the package name is read only when the fallback needs it.
            if((dirtyFlags & 0x3L) != 0) {
                if(restoreInfoMetadataOfferedByNull) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                // Bits 0x8 and 0x4 record which comment branch was taken; nothing later tests
                // them.
                if(restoreInfoMetadataRecommendCommentNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // read restoreInfo.metadata.recommendComment == null ? View.GONE : View.VISIBLE
                restoreInfoMetadataRecommendCommentNullViewGONEViewVISIBLE = ((restoreInfoMetadataRecommendCommentNull) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0x20L) != 0) {

                if (restoreInfoMetadata != null) {
                    // read restoreInfo.metadata.packageName
                    restoreInfoMetadataPackageName = restoreInfoMetadata.packageName;
                }
        }

        if ((dirtyFlags & 0x3L) != 0) {

                // read restoreInfo.metadata.offeredBy == null ? restoreInfo.metadata.packageName : restoreInfo.metadata.offeredBy
                restoreInfoMetadataOfferedByNullPackageNameOfferedBy = ((restoreInfoMetadataOfferedByNull) ? (restoreInfoMetadataPackageName) : (restoreInfoMetadataOfferedBy));
        }

        if ((dirtyFlags & 0x3L) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.chkItem, restoreInfoChecked);
            // mboundView1 wraps the comment text, so a null comment hides the whole block, not
            // just the text.
            this.mboundView1.setVisibility(restoreInfoMetadataRecommendCommentNullViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.mboundView2, restoreInfoMetadataRecommendComment);
            TextViewBindingAdapter.setText(this.mboundView4, restoreInfoMetadataOfferedByNullPackageNameOfferedBy);
            TextViewBindingAdapter.setText(this.txtTitle, restoreInfoMetadataApplicationName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
