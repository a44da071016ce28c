/*
 * Binds a RestoreItemActivity.Item to a row with a name, a formatted count and a check image.
 * setItem registers the item in observed slot 0 and sets bit 0x1. onChangeItem turns item
 * notifications into bit 0x1 (field 0) or 0x2 (field 73), and invalidateAll sets 0x4.
 * executeBindings refreshes name and count when any bit in 0x5 is set, and the check image and its
 * visibility for any bit in 0x7. Higher bits are local branch markers within one pass.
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
import jp.co.milarix.backup.ui.activities.RestoreItemActivity;

public class ItemRestoreItemBindingImpl extends ItemRestoreItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Every view is found by slot order from the layout, with no id lookups.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView2;
    private final ImageView mboundView3;
    /**
     * The -1 start value is replaced by 0x4 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1;

    public ItemRestoreItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ItemRestoreItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed slot, slot 0, holds the Item registered in setItem.
        super(bindingComponent, root, 1);

        mboundView0 = (LinearLayout) bindings[0];
        mboundView0.setTag(null);

        mboundView1 = (TextView) bindings[1];
        mboundView1.setTag(null);

        mboundView2 = (TextView) bindings[2];
        mboundView2.setTag(null);

        mboundView3 = (ImageView) bindings[3];
        mboundView3.setTag(null);

        setRootTag(root);

        invalidateAll();

    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
        // Bit 0x4 lies in both the 0x5 and 0x7 masks, so invalidating refreshes every view.
        mDirtyFlags = 0x4L;
    }        requestRebind();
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
        if (50 == variableId) {
            setItem((RestoreItemActivity.Item) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(RestoreItemActivity.Item Item) {
        // Ties slot 0 to the new item, so its change notifications reach onFieldChange with
        // localFieldId 0.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem((RestoreItemActivity.Item) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(RestoreItemActivity.Item Item, int fieldId) {
        // Field 0 sets 0x1, the same as replacing the item. Field 73 sets 0x2, which lies only in
        // mask 0x7, so only the check image is redone while name and count text stay. Returning
        // true asks for a rebind, and other ids are ignored.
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
        synchronized(this) {
            // The copy and clear happen together under the lock, so a notification arriving
            // mid-pass sets new bits and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RestoreItemActivity.Item mItem = this.mItem;
        Integer itemSelectState = null;
        boolean itemSelectStateNotNull = false;
        boolean itemSelectStateNull = false;
        boolean itemSelectStateZero = false;
        boolean itemSelected = false;
        int itemSelectStateVisibility = 0;
        Long itemCount = null;
        String itemName = null;
        boolean itemCountNull = false;
        int itemCountVisibility = 0;
        String itemCountText = null;
        Drawable itemCheckDrawable = null;

        if ((dirtyFlags & 0x7L) != 0) {

                if (mItem != null) {
                    // read Item.selectState
                    itemSelectState = mItem.getSelectState();
                }

                // read Item.selectState != null
                itemSelectStateNotNull = (itemSelectState) != (null);
            if((dirtyFlags & 0x7L) != 0) {
                // Bit 0x10, set for a non-null select state, gates the safeUnbox below, so
                // unboxing only happens when a value exists.
                if(itemSelectStateNotNull) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }

                // read Item.selectState == null
                itemSelectStateNull = (itemSelectState) == (null);
            if((dirtyFlags & 0x7L) != 0) {
                // Bits 0x400 and 0x200 mark the visibility branch; nothing later reads them.
                if(itemSelectStateNull) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }

                // read Item.selectState == null ? View.GONE : View.VISIBLE
                itemSelectStateVisibility = ((itemSelectStateNull) ? (View.GONE) : (View.VISIBLE));
        }
        if ((dirtyFlags & 0x5L) != 0) {

                if (mItem != null) {
                    // read Item.count
                    itemCount = mItem.getCount();
                    // read Item.name
                    itemName = mItem.getName();
                }

                // read Item.count == null
                itemCountNull = (itemCount) == (null);
            if((dirtyFlags & 0x5L) != 0) {
                if(itemCountNull) {
                        // Bit 0x80 (count non-null) gates the string formatting, so getString
                        // never gets a null count. Bits 0x20, 0x40 and 0x100 are not read later.
                        dirtyFlags |= 0x40L | 0x100L;
                }
                else {
                        dirtyFlags |= 0x20L | 0x80L;
                }
            }

                // read Item.count == null ? View.GONE : View.VISIBLE
                itemCountVisibility = ((itemCountNull) ? (View.GONE) : (View.VISIBLE));
        }

        if ((dirtyFlags & 0x10L) != 0) {

                // read safeUnbox(Item.selectState) == 0
                itemSelectStateZero = ViewDataBinding.safeUnbox(itemSelectState) == 0;
        }
        if ((dirtyFlags & 0x80L) != 0) {

                // formatted count text
                itemCountText = mboundView2.getResources().getString(R.string.format_count, itemCount);
        }
        if ((dirtyFlags & 0x7L) != 0) {

                // checked only when a select state exists and equals 0
                itemSelected = itemSelectStateNotNull && itemSelectStateZero;
            // For example, a null select state gives the off drawable but GONE, 0 gives the on
            // drawable and visible, and 1 gives the off drawable and visible.
            if((dirtyFlags & 0x7L) != 0) {
                if(itemSelected) {
                        // Bits 0x1000 and 0x800 only mark the branch taken.
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }

                itemCheckDrawable = AppCompatResources.getDrawable(mboundView3.getContext(), ((itemSelected) ? (R.drawable.chk_on_normal_blue) : (R.drawable.chk_off_normal_blue)));
        }

        // With only 0x2 set, from field 73, this block is skipped and name and count text are left
        // as they were.
        if ((dirtyFlags & 0x5L) != 0) {

            if (itemCountNull) {
                // The count view is GONE here anyway. The empty string clears any earlier count
                // text instead of passing null.
                itemCountText = "";
            }
            TextViewBindingAdapter.setText(this.mboundView1, itemName);
            TextViewBindingAdapter.setText(this.mboundView2, itemCountText);
            this.mboundView2.setVisibility(itemCountVisibility);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.mboundView3, itemCheckDrawable);
            this.mboundView3.setVisibility(itemSelectStateVisibility);
        }
    }
}
