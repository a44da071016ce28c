/*
 * Binds one RestoreItemEntry to a row with a name, a count line and a check image. The entry is
 * observed in slot 0; a property change with id 73 sets only the select-state bit, so just the
 * check image is redone, while a whole-entry change redoes everything. executeBindings derives
 * text and visibility from two nullable values: a null timestamp hides the count line, a null
 * select state hides the check image, and a select state of 0 picks the checked drawable.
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
import jp.co.milarix.backup.ui.activities.RestoreItemActivity.RestoreItemEntry;

public class RestoreItemBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No views have ids; all four are reached through binding tags at indices 0 to 3.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final LinearLayout rootLayout;
    private final TextView nameView;
    private final TextView countView;
    private final ImageView checkImage;
    // variables
    private RestoreItemEntry item;

    public RestoreItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One observable slot, filled by setItem as slot 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameView = (TextView) bindings[1];
        this.nameView.setTag(null);
        this.countView = (TextView) bindings[2];
        this.countView.setTag(null);
        this.checkImage = (ImageView) bindings[3];
        this.checkImage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies inside both the 0x7 and the 0x5 masks, so every view is rebound.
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

    /**
     * The entry is registered before the bit is set so its later property changes reach
     * onChangeItem; 0x1 is inside both masks, and 50 is the id that setVariable routes here.
     */
    public void setItem(RestoreItemEntry Item) {
        updateRegistration(0, Item);
        this.item = Item;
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
                return onChangeItem((RestoreItemEntry) object, fieldId);
        }
        return false;
    }
    /**
     * Id 0 marks the whole entry changed; id 73 sets 0x2, which is in 0x7 but not 0x5, so the name
     * and count are not recomputed. Other ids return false and request nothing.
     */
    private boolean onChangeItem(RestoreItemEntry object, int fieldId) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            RestoreItemEntry item = this.item;
            java.lang.Integer itemSelectState = null;
            boolean itemSelectStateJavaLangIntegerInt0 = false;
            java.lang.String itemName3 = null;
            java.lang.Long itemTimestamp = null;
            boolean itemSelectStateJavaLangObjectNull = false;
            java.lang.String countViewResourcesGetStringJavaLangObjectNullCountViewItemTimestamp = null;
            boolean itemSelectStateChecked = false;
            Drawable checkImageDrawable = null;
            int itemSelectStateJavaLangObjectNullInt8Int0 = 0;
            boolean itemTimestampJavaLangObjectNull = false;
            int itemTimestampJavaLangObjectNullInt8Int0 = 0;

        if ((dirtyFlags & 0x7L) != 0) {



                // The select state is read on any dirty bit because both the drawable and the
                // image's visibility depend on it.
                if (item != null) {
                    // read item.selectState
                    itemSelectState = item.getSelectState();
                }


                // read (item.selectState) != (null)
                itemSelectStateJavaLangObjectNull = (itemSelectState) != (null);


                // Non-null is recorded as 0x100 and null as 0x80 on the local copy; 0x100 then
                // decides whether the value gets unboxed.
                if((dirtyFlags & 0x7L) != 0) {
                    if(itemSelectStateJavaLangObjectNull) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                if((dirtyFlags & 0x7L) != 0) {
                    if(!itemSelectStateJavaLangObjectNull) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                // read ((item.selectState) != (null)) ? (View.VISIBLE) : (View.GONE)
                itemSelectStateJavaLangObjectNullInt8Int0 = ((itemSelectStateJavaLangObjectNull) ? (View.VISIBLE) : (View.GONE));

            // Name and timestamp are re-read only for whole-entry or invalidate-all changes, never
            // for a select-state change alone.
            if ((dirtyFlags & 0x5L) != 0) {

                if (item != null) {
                    // read item.timestamp
                    itemTimestamp = item.getTimestamp();
                    // read item.name3
                    itemName3 = item.getName3();
                }


                // read (item.timestamp) == (null)
                itemTimestampJavaLangObjectNull = (itemTimestamp) == (null);


                // 0x200 marks that the formatted count string is needed; a null timestamp sets
                // 0x400 instead and the string is never built.
                if((dirtyFlags & 0x5L) != 0) {
                    if(itemTimestampJavaLangObjectNull) {
                            dirtyFlags |= 0x10L | 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x8L | 0x200L;
                    }
                }


                // read ((item.timestamp) == (null)) ? (View.GONE) : (View.VISIBLE)
                itemTimestampJavaLangObjectNullInt8Int0 = ((itemTimestampJavaLangObjectNull) ? (View.GONE) : (View.VISIBLE));
            }
        }
        if ((dirtyFlags & 0x200L) != 0) {

            // The timestamp is the single argument given to format_count; this only runs for a
            // non-null timestamp.
            countViewResourcesGetStringJavaLangObjectNullCountViewItemTimestamp = countView.getResources().getString(R.string.format_count, itemTimestamp);
        }
        // safeUnbox is only reached with a non-null select state, so no null is ever unboxed here.
        if ((dirtyFlags & 0x100L) != 0) {

            // read (item.selectState) == (0)
            itemSelectStateJavaLangIntegerInt0 = (ViewDataBinding.safeUnbox(itemSelectState) == 0);
        }
        // Example: select state 0 gives checked and chk_on_normal_blue; 2 gives unchecked and
        // chk_off_normal_blue; null gives unchecked, with the image also hidden by the visibility
        // set below.
        if ((dirtyFlags & 0x7L) != 0) {

            // checked only when item.selectState is non-null and 0
            itemSelectStateChecked = ((itemSelectStateJavaLangObjectNull) ? (itemSelectStateJavaLangIntegerInt0) : (false));
            if(itemSelectStateChecked) {
                    dirtyFlags |= 0x1000L;
            }
            else {
                    dirtyFlags |= 0x800L;
            }
            if(itemSelectStateChecked) {
                    checkImageDrawable = getDrawableFromResource(this.checkImage, R.drawable.chk_on_normal_blue);
            }
            else {
                    checkImageDrawable = getDrawableFromResource(this.checkImage, R.drawable.chk_off_normal_blue);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, itemName3);
            // A null timestamp both empties the count text and sets GONE, so the line takes no
            // space.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.countView, ((itemTimestampJavaLangObjectNull) ? ("") : (countViewResourcesGetStringJavaLangObjectNullCountViewItemTimestamp)));
            this.countView.setVisibility(itemTimestampJavaLangObjectNullInt8Int0);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Drawable and visibility are written together for any of the 0x7 bits, including a
            // select-state-only change.
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.checkImage, checkImageDrawable);
            this.checkImage.setVisibility(itemSelectStateJavaLangObjectNullInt8Int0);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): item.selectState
        flag 2 (0x4L): invalidate all
        flag 3 (0x8L): item.timestamp != null
        flag 4 (0x10L): item.timestamp == null
        flag 5 (0x20L): item.selectState != null
        flag 6 (0x40L): item.selectState == null
        flag 7 (0x80L): item.selectState == null
        flag 8 (0x100L): item.selectState != null
        flag 9 (0x200L): item.timestamp != null
        flag 10 (0x400L): item.timestamp == null
        flag 11 (0x800L): unchecked icon
        flag 12 (0x1000L): checked icon
    flag mapping end*/
    public static RestoreItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static RestoreItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil
            .<RestoreItemBinding>inflate(inflater, jp.co.milarix.backup.R.layout.item_restore_item, root, attachToRoot, bindingComponent);
    }
    

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 50 is handled; any other id returns false, and a wrong object type for
        // id 50 fails at the cast.
        boolean variableSet = true;
        if (50 == variableId) {
            setItem((RestoreItemEntry) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
