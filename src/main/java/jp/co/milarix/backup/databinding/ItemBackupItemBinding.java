/*
 * Binds one backup item group to a list row: a name, a formatted count, an optional size and a
 * check icon with three looks. Callers hand the group to setItem or setVariable, and each change
 * sets bits in mDirtyFlags and requests a rebind. executeBindings later reads the group, derives
 * texts, visibility and the drawable from those bits, and writes only the views whose bits are
 * set. Changes the group reports on its own arrive through onFieldChange and mark the same bits.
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
import jp.co.milarix.backup.ui.activities.BackupItemActivity;

public class ItemBackupItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final LinearLayout layoutRoot;
    private final TextView nameView;
    private final TextView countView;
    private final TextView sizeView;
    private final ImageView checkIcon;
    private BackupItemActivity.BackupItemGroup mItem;
    /**
     * Bit 0x1 means the group was replaced or wholly changed, 0x2 that field 73 changed, and 0x4
     * that everything must rebind. Bits from 0x8 up are set only on the local copy inside
     * executeBindings, to steer which branch runs.
     */
    private long mDirtyFlags = -1L;

    /**
     * Pulls the five tagged views out of root, with index 0 being the root layout, and clears
     * their tags once they are held. It then schedules a first full binding through invalidateAll.
     */
    public ItemBackupItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observable slot, the slot setItem fills with updateRegistration(0,
        // ...).
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.layoutRoot = (LinearLayout) bindings[0];
        this.layoutRoot.setTag(null);
        this.nameView = (TextView) bindings[1];
        this.nameView.setTag(null);
        this.countView = (TextView) bindings[2];
        this.countView.setTag(null);
        this.sizeView = (TextView) bindings[3];
        this.sizeView.setTag(null);
        this.checkIcon = (ImageView) bindings[4];
        this.checkIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs. 0x4 falls under both the 0x7 and 0x5 masks in
            // executeBindings, so every view is rewritten on the next pass.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the -1 start value before the constructor
            // resets it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setItem(BackupItemActivity.BackupItemGroup Item) {
        // Registering the group at slot 0 makes change reports from the group come back to
        // onFieldChange with localFieldId 0.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItem((BackupItemActivity.BackupItemGroup) object, fieldId);
        }
        return false;
    }

    private boolean onChangeItem(BackupItemActivity.BackupItemGroup Item, int fieldId) {
        // Field id 0 is treated as a change of the whole group and reruns every item-based
        // binding. Id 73 only sets 0x2, which reaches the check icon but not the texts. Any other
        // id returns false and marks nothing.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 73) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes and clears the flags under the lock, so a change made while the views are
            // written sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BackupItemActivity.BackupItemGroup item = mItem;
        int itemSelectState = 0;
        long itemCount2 = 0;
        java.lang.String itemName2 = null;
        java.lang.Long itemTotalSize = null;
        boolean itemSelectStateEqual0 = false;
        boolean itemSelectStateEqual1 = false;
        boolean itemTotalSizeEqualNull = false;
        java.lang.String countViewResourcesGetStringR = null;
        int sizeViewVisibility = 0;
        java.lang.String formattedTotalSize = null;
        java.lang.String sizeText = null;
        Drawable checkIconDrawable = null;
        // Mask 0x7 covers any of the three input bits. A null group leaves the select state at 0,
        // which picks the checked drawable further down.
        if ((dirtyFlags & 0x7L) != 0) {
            if (item != null) {
                itemSelectState = item.getSelectState();
            }
            itemSelectStateEqual0 = itemSelectState == 0;
            if ((dirtyFlags & 0x7L) != 0) {
                dirtyFlags = itemSelectStateEqual0
                    ? (dirtyFlags | 0x10L)
                    : (dirtyFlags | 0x8L);
            }
            // Only a replaced group or a full rebind (0x5) rereads name, count and size, so a
            // field-73 change alone skips this block. A null total size hides the size view (8 is
            // View.GONE) and blanks its text; otherwise bit 0x200 asks for formatting below.
            if ((dirtyFlags & 0x5L) != 0) {
                if (item != null) {
                    itemCount2 = item.getCount2();
                    itemName2 = item.getName2();
                    itemTotalSize = item.getTotalSize();
                }
                countViewResourcesGetStringR = countView.getResources().getString(R.string.format_count, itemCount2);
                itemTotalSizeEqualNull = itemTotalSize == null;
                if ((dirtyFlags & 0x5L) != 0) {
                    dirtyFlags = itemTotalSizeEqualNull
                        ? (dirtyFlags | 0x100L | 0x400L)
                        : (dirtyFlags | 0x80L | 0x200L);
                }
                sizeViewVisibility = itemTotalSizeEqualNull
                    ? 8
                    : 0;
            }
        }
        if ((dirtyFlags & 0x200L) != 0) {
            // Reached only when the size is non-null, because 0x200 is set only in that case.
            formattedTotalSize = jp.co.milarix.backup.util.BackupUtils.formatFileSize(ViewDataBinding.safeUnbox(itemTotalSize));
        }
        // Example: select state 2 sets 0x8, is not 1, and gets chk_indeterminate_normal_blue.
        // State 1 gets chk_off_normal_blue.
        if ((dirtyFlags & 0x8L) != 0) {
            itemSelectStateEqual1 = itemSelectState == 1;
            if ((dirtyFlags & 0x8L) != 0) {
                dirtyFlags = itemSelectStateEqual1
                    ? (dirtyFlags | 0x40L)
                    : (dirtyFlags | 0x20L);
            }
            checkIconDrawable = getDrawableFromResource(this.checkIcon, itemSelectStateEqual1 ? R.drawable.chk_off_normal_blue : R.drawable.chk_indeterminate_normal_blue);
        }
        // State 0 overrides the drawable with chk_on_normal_blue. When no input bit is set the
        // drawable becomes null, but it is never applied, because the setter below needs the same
        // 0x7 mask.
        if ((dirtyFlags & 0x7L) != 0) {
            if (itemSelectStateEqual0) {
                checkIconDrawable = getDrawableFromResource(this.checkIcon, R.drawable.chk_on_normal_blue);
            }
        }
        else {
            checkIconDrawable = null;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            sizeText = itemTotalSizeEqualNull
                ? ""
                : formattedTotalSize;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, itemName2);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.countView, countViewResourcesGetStringR);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.sizeView, sizeText);
            this.sizeView.setVisibility(sizeViewVisibility);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.checkIcon, checkIconDrawable);
        }
    }

    public static ItemBackupItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates R.layout.item_backup_item through DataBindingUtil and casts the result to this
     * class; the one-argument-shorter overload above passes the default component.
     */
    public static ItemBackupItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (ItemBackupItemBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_backup_item, root, attachToRoot, bindingComponent);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (50 == variableId) {
            setItem((BackupItemActivity.BackupItemGroup) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
