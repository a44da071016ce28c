/*
 * Binds one BackupItemActivity.Item to a row with a name label, a count label, a size label and a
 * check image. Setting the item, or a change reported by the observed item, ORs bits into
 * mDirtyFlags and asks for a rebind. executeBindings then takes and clears those bits under the
 * lock and refreshes only the views whose mask overlaps them. Bit 0x1 stands for the item itself,
 * 0x2 for a field change with id 73 and 0x4 for invalidateAll. Bits from 0x8 upward are set only
 * inside executeBindings, to record which branch of a condition was taken.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.ui.activities.BackupItemActivity;
import jp.co.milarix.backup.util.AppUtil;

/**
 * LayoutBinder for ItemBackupItem
 */
public class ItemBackupItemBindingImpl extends ItemBackupItemBinding {

    /**
     * Both are null because this layout has no included layouts and no views looked up by id.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;
    private final TextView mboundView3;
    private final ImageView mboundView4;

    // state
    private long mDirtyFlags = -1L;

    public ItemBackupItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a five-slot array, one slot per bound view, with slot 0 holding the
        // root LinearLayout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemBackupItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable local fields; only id 0, the item, is ever registered
        // through updateRegistration.
        super(bindingComponent, root, 1);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clearing each tag removes the marker mapBindings used to locate the view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (ImageView) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // Starting with everything dirty makes the first executeBindings fill all views, even
        // before an item is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies inside both masks used by executeBindings, 0x7 and 0x5, so this one bit
                // refreshes every view. Assigning instead of ORing is harmless because 0x4 already
                // covers the finer bits.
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
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 50, the same id setItem announces, is accepted. Any other id returns
        // false so the caller knows nothing was set, and a value of the wrong type fails on the
        // cast.
        if (50 == variableId) {
            setItem((BackupItemActivity.Item) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(BackupItemActivity.Item Item) {
        // Registering at local field id 0 moves observation to the new item and routes its change
        // events to case 0 of onFieldChange.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            // 0x1 falls in both masks 0x7 and 0x5, so a new item rereads every property.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem((BackupItemActivity.Item) object, fieldId);
        }
        return false;
    }
    /**
     * Field id 0 means the whole item changed and sets 0x1. Id 73 sets only 0x2, which is inside
     * mask 0x7 but not 0x5, so only the check image is recomputed and the three labels are left
     * alone. Returning true requests a rebind; other ids are ignored.
     */
    private boolean onChangeItem(BackupItemActivity.Item Item, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 73) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed under the same lock the setters use, so a change that
        // arrives while views are updating sets fresh bits for the next pass instead of being
        // lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemName = null;
        boolean itemSelectStateEquals0 = false;
        java.lang.String formatcountItemCount = null;
        int itemSelectState = 0;
        Drawable mboundView4AndroidDrawableChkOffNormalBlueMboundView4AndroidDrawableChkIndeterminateNormalBlueAndroidDrawableChkOnNormalBlueCom = null;
        java.lang.Long itemSize = null;
        boolean itemSizeNull = false;
        BackupItemActivity.Item item = mItem;
        java.lang.String javaLangStringAppUtilFormatFileSizeItemSize = null;
        java.lang.String javaLangStringEmpty = null;
        boolean itemSelectStateEquals1 = false;
        long itemCount = 0;
        int itemSizeNullViewGONEViewVISIBLE = 0;

        if ((dirtyFlags & 0x7L) != 0) {


                // With a null item, selectState stays 0, so the row shows the chk_on image.
                if (item != null) {
                    // read item.selectState
                    itemSelectState = item.getSelectState();
                }


                // read item.selectState == 0
                itemSelectStateEquals0 = (itemSelectState) == (0);
            if((dirtyFlags & 0x7L) != 0) {
                // Records the drawable path: 0x40 when selectState is 0, and 0x20 otherwise, which
                // leads on to the test for 1.
                if(itemSelectStateEquals0) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {


                // A null item leaves the name null, the count 0 and the size null, so the count
                // label shows format_count with 0 and the size label is hidden.
                if (item != null) {
                    // read item.count
                    itemCount = item.getCount();
                    // read item.name
                    itemName = item.getName();
                    // read item.size
                    itemSize = item.getSize();
                }


                // read @string/format_count
                formatcountItemCount = mboundView2.getResources().getString(R.string.format_count, itemCount);


                // read item.size == null
                itemSizeNull = (itemSize) == (null);
            // 0x8 marks a present size and gates the formatFileSize call below; 0x10 marks a null
            // size.
            if((dirtyFlags & 0x5L) != 0) {
                if(itemSizeNull) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x200L;
                }
            }


                // read item.size == null ? View.GONE : View.VISIBLE
                itemSizeNullViewGONEViewVISIBLE = ((itemSizeNull) ? (View.GONE) : (View.VISIBLE));
        }
        // Reached only when the size was non-null, so safeUnbox gets a real value; for example, a
        // size of 2048 is passed on as the primitive 2048.
        if ((dirtyFlags & 0x8L) != 0) {

                // read AppUtil.formatFileSize(item.size)
                javaLangStringAppUtilFormatFileSizeItemSize = AppUtil.formatFileSize(ViewDataBinding.safeUnbox(itemSize));
        }
        // Reached only when selectState is not 0. A value of 1 picks chk_off_normal_blue, and any
        // other value, such as 2, picks chk_indeterminate_normal_blue.
        if ((dirtyFlags & 0x20L) != 0) {

                // read item.selectState == 1
                itemSelectStateEquals1 = (itemSelectState) == (1);
            if((dirtyFlags & 0x20L) != 0) {
                if(itemSelectStateEquals1) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }

            if (itemSelectStateEquals1) {
                 mboundView4AndroidDrawableChkOffNormalBlueMboundView4AndroidDrawableChkIndeterminateNormalBlueAndroidDrawableChkOnNormalBlueCom = AppCompatResources.getDrawable(mboundView4.getContext(), R.drawable.chk_off_normal_blue);
            } else {
                 mboundView4AndroidDrawableChkOffNormalBlueMboundView4AndroidDrawableChkIndeterminateNormalBlueAndroidDrawableChkOnNormalBlueCom = AppCompatResources.getDrawable(mboundView4.getContext(), R.drawable.chk_indeterminate_normal_blue);
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // A null size shows an empty string rather than formatted text, and the label is also
            // hidden below.
            javaLangStringEmpty = ((itemSizeNull) ? ("") : (javaLangStringAppUtilFormatFileSizeItemSize));
        }

        if ((dirtyFlags & 0x7L) != 0) {

            // Covers the case the 0x20 branch skipped: selectState 0 gets chk_on_normal_blue.
            if (itemSelectStateEquals0) {
                mboundView4AndroidDrawableChkOffNormalBlueMboundView4AndroidDrawableChkIndeterminateNormalBlueAndroidDrawableChkOnNormalBlueCom = AppCompatResources.getDrawable(mboundView4.getContext(), R.drawable.chk_on_normal_blue);
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView1, itemName);
            TextViewBindingAdapter.setText(this.mboundView2, formatcountItemCount);
            TextViewBindingAdapter.setText(this.mboundView3, javaLangStringEmpty);
            // Text and visibility change together, so a missing size both blanks and hides
            // mboundView3.
            this.mboundView3.setVisibility(itemSizeNullViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Runs for an item change and for a field-73 change, so the image follows the latest
            // selectState.
            ImageViewBindingAdapter.setImageDrawable(this.mboundView4, mboundView4AndroidDrawableChkOffNormalBlueMboundView4AndroidDrawableChkIndeterminateNormalBlueAndroidDrawableChkOnNormalBlueCom);
        }
    }
}
