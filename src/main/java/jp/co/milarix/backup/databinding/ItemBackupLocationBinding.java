/*
 * Binds a storage entry to a row for picking a backup or restore location. The row has an icon
 * chosen by storage kind and by the restore flag, the entry name, a count line shown only for
 * special entries, a page line built from the entry's items, and a radio button for selection.
 * setAccount and setRestore store their input and set a dirty bit. executeBindings later turns
 * those bits into the set of views to rewrite. Changes reported by the entry through onFieldChange
 * either rerun all entry bindings or, for field 18, refresh only the radio button.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.model2.StorageEntry;

public class ItemBackupLocationBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final RelativeLayout rootLayout;
    private final ImageView locationIcon;
    private final TextView nameView;
    private final TextView countView;
    private final TextView pageView;
    /**
     * Public, unlike the other views, so callers can reach the radio button directly.
     */
    public final RadioButton radioButton;
    private boolean mRestore;
    private StorageEntry mItem;
    /**
     * Bit 0x1 means the entry was replaced or wholly changed, 0x2 that the restore flag was set,
     * 0x4 that entry field 18 changed, and 0x8 a full rebind. Bits from 0x10 up are set only on
     * the local copy in executeBindings.
     */
    private long mDirtyFlags = -1L;

    public ItemBackupLocationBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Six tagged views, with index 0 being the root layout.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.locationIcon = (ImageView) bindings[1];
        this.locationIcon.setTag(null);
        this.nameView = (TextView) bindings[2];
        this.nameView.setTag(null);
        this.countView = (TextView) bindings[3];
        this.countView.setTag(null);
        this.pageView = (TextView) bindings[4];
        this.pageView.setTag(null);
        this.radioButton = (RadioButton) bindings[5];
        this.radioButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 lies inside every mask executeBindings tests (0x9, 0xb and 0xd), so all views
            // rebind.
            mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The restore flag has no observer, so only 0x2 is set. Under mask 0xb that reruns just the
     * icon choice.
     */
    public void setRestore(boolean Restore) {
        this.mRestore = Restore;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }
    public void setAccount(StorageEntry Account) {
        // Registers the entry in observable slot 0, so its own change reports reach onFieldChange.
        updateRegistration(0, Account);
        this.mItem = Account;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(56);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeAccount((StorageEntry) object, fieldId);
        }
        return false;
    }

    private boolean onChangeAccount(StorageEntry Account, int fieldId) {
        // Field 0 reruns all entry-based bindings. Field 18 sets 0x4, which only the 0xd mask
        // covers, so just the radio button's checked state is refreshed. Other ids return false.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 18) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        StorageEntry account = this.mItem;
        boolean restore = this.mRestore;
        boolean accountIsExternal = false;
        java.lang.String accountName = null;
        java.lang.String pageViewResourcesGetStringR = null;
        int countViewVisibility = 0;
        int pageViewVisibility = 0;
        boolean accountIsSelected = false;
        if ((dirtyFlags & 0xfL) != 0) {
            // Name, items and the special flag are reread only for a new entry or a full rebind
            // (0x9). A null entry leaves the name null, special false and the items null.
            if ((dirtyFlags & 0x9L) != 0) {
                List<String> accountItems = null;
                boolean accountIsSpecial = false;
                if (account != null) {
                    accountItems = account.getItems();
                    accountName = account.getName();
                    accountIsSpecial = account.isSpecial();
                }
                if ((dirtyFlags & 0x9L) != 0) {
                    dirtyFlags = accountIsSpecial
                        ? (dirtyFlags | 0x80L)
                        : (dirtyFlags | 0x40L);
                }
                // A null item list leaves this false, so the page line stays visible with no
                // joined list.
                boolean accountItemsIsEmpty = false;
                if (accountItems != null) {
                    accountItemsIsEmpty = accountItems.isEmpty();
                }
                if ((dirtyFlags & 0x9L) != 0) {
                    dirtyFlags = accountItemsIsEmpty
                        ? (dirtyFlags | 0x800L)
                        : (dirtyFlags | 0x400L);
                }
                java.lang.String accountItemsText = accountItems != null ? jp.co.milarix.common.CollectionUtils.quoteJoin(accountItems) : null;
                // Example: a special entry with a non-empty item list shows both the count view
                // and the page line, and the page line holds the text quoteJoin builds from the
                // items. A non-special entry with an empty list hides both views (8 is View.GONE).
                countViewVisibility = accountIsSpecial ? 0 : 8;
                pageViewVisibility = !accountItemsIsEmpty ? 0 : 8;
                pageViewResourcesGetStringR = pageView.getResources().getString(R.string.format_enter_account_next_page, accountItemsText);
            }
            // The selected state is read for a new entry, a field-18 change or a full rebind. A
            // null entry leaves it false, which unchecks the button.
            if ((dirtyFlags & 0xdL) != 0 && account != null) {
                accountIsSelected = account.isSelected();
            }
            // The storage kind is needed whenever the icon may change: a new entry, the restore
            // flag or a full rebind (0xb). Bit 0x20 marks an external entry and 0x10 any other.
            if ((dirtyFlags & 0xbL) != 0) {
                if (account != null) {
                    accountIsExternal = account.isExternal();
                }
                if ((dirtyFlags & 0xbL) != 0) {
                    dirtyFlags = accountIsExternal
                        ? (dirtyFlags | 0x20L)
                        : (dirtyFlags | 0x10L);
                }
            }
        }
        // the icon depends on both the storage kind and whether this is a restore screen
        Drawable sdDrawable = null;
        Drawable cloudDrawable = null;
        // Example: restore true with an external entry picks restore_location_cloud, and restore
        // false with a non-external entry picks backup_location_sd. Only the drawable for the kind
        // actually found is loaded.
        if ((dirtyFlags & 0x30L) != 0) {
            if ((dirtyFlags & 0x20L) != 0) {
                dirtyFlags = restore
                    ? (dirtyFlags | 0x200L)
                    : (dirtyFlags | 0x100L);
            }
            if ((dirtyFlags & 0x10L) != 0) {
                dirtyFlags = restore
                    ? (dirtyFlags | 0x2000L)
                    : (dirtyFlags | 0x1000L);
            }
            if ((dirtyFlags & 0x20L) != 0) {
                cloudDrawable = getDrawableFromResource(this.locationIcon, restore ? R.drawable.restore_location_cloud : R.drawable.backup_location_cloud);
            }
            if ((dirtyFlags & 0x10L) != 0) {
                sdDrawable = getDrawableFromResource(this.locationIcon, restore ? R.drawable.restore_location_sd : R.drawable.backup_location_sd);
            }
        }
        // When 0xb is clear the icon is not rewritten, so the null chosen here is never applied.
        Drawable locationDrawable = (dirtyFlags & 0xbL) != 0
            ? (accountIsExternal ? cloudDrawable : sdDrawable)
            : null;
        if ((dirtyFlags & 0xbL) != 0) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.locationIcon, locationDrawable);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, accountName);
            this.countView.setVisibility(countViewVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.pageView, pageViewResourcesGetStringR);
            this.pageView.setVisibility(pageViewVisibility);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.radioButton, accountIsSelected);
        }
    }

    public static ItemBackupLocationBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ItemBackupLocationBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates R.layout.item_backup_location with the given component and casts the result to
        // this class.
        return (ItemBackupLocationBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_backup_location, root, attachToRoot, bindingComponent);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (49 == variableId) {
            setRestore((Boolean) variable);
        }
        else if (56 == variableId) {
            setAccount((StorageEntry) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
