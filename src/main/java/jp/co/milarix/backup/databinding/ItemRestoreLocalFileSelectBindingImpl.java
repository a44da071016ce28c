/*
 * Binds a LocalStorageFileInfo to one local restore row, tracking changed properties in a bit mask
 * so that only the views depending on them are refreshed. setItem and the item's property-change
 * callbacks set bits in mDirtyFlags and ask for a rebind. executeBindings later takes and clears
 * the mask, builds texts and the check image through
 * RestoreLocalFileSelectActivity.LocalStorageFileInfoAdapter and DateFormatUtil, and writes them
 * to the views. Bit 0x1 marks a new item, bits 0x2 to 0x80 each mark one property change, and
 * 0x100 marks a full invalidation. Every mask tested in executeBindings includes both 0x1 and
 * 0x100, so a new item or invalidateAll refreshes every view.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.ui.activities.RestoreLocalFileSelectActivity;
import jp.co.milarix.backup.util.LocalStorageFileInfo;
import jp.co.milarix.backup.util.ZipFilePair;
import jp.co.milarix.util.DateFormatUtil;

public class ItemRestoreLocalFileSelectBindingImpl extends ItemRestoreLocalFileSelectBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // img_file has an id but no bound expression, so it takes index 6, after the bound slots 0
        // to 5.
        sViewsWithIds.put(R.id.img_file, 6);
    }
    // views
    private final RelativeLayout mboundView0;

    /**
     * Maps the inflated views into 7 slots: index 0 is the root, 1 to 5 are the bound views and 6
     * is img_file.
     */
    public ItemRestoreLocalFileSelectBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ItemRestoreLocalFileSelectBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 means only the item, as local field 0, is observed. The indices
        // must match the base constructor's parameter order; for example index 5 becomes imgCheck
        // and index 1 becomes txtFileName.
        super(bindingComponent, root, 1
            , (ImageView) bindings[5]
            , (ImageView) bindings[6]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        // Clears the tag each bound view carried for mapping, now that the array already holds the
        // view.
        this.imgCheck.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtBackupLocation.setTag(null);
        this.txtDescription.setTag(null);
        this.txtFileCreationTime.setTag(null);
        this.txtFileName.setTag(null);
        // Attaches this binding to the root view.
        setRootTag(root);
        // Replaces the all-ones initial mask with 0x100 and schedules the first full binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting 0x100 alone is enough, because every branch mask in executeBindings
                // contains that bit.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work while any bit remains, including bits set after the last
            // executeBindings cleared the mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Variable id 50 is the only one this row accepts. Any other id returns false and leaves
        // the state untouched, and a value of the wrong type fails the cast.
        if (50 == variableId) {
            setItem((LocalStorageFileInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The order is fixed: the new item is registered as observed object 0, then stored, then bit
     * 0x1 marks every view stale, and only then are observers told and a rebind requested. A null
     * item is accepted, and the views then get their null or false defaults.
     */
    public void setItem(LocalStorageFileInfo Item) {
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
        // Local field 0 is the item registered in setItem; no other local field exists, so any
        // other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeItem((LocalStorageFileInfo) object, fieldId);
        }
        return false;
    }
    // fieldId is the id of the changed bindable property of the item; each maps to its own dirty flag
    private boolean onChangeItem(LocalStorageFileInfo Item, int fieldId) {
        // Field id 0 is handled like replacing the item: bit 0x1 refreshes every view. Returning
        // true tells the caller the change affects this binding.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 80) {
            // Bit 0x2 appears only in mask 0x103, so this change refreshes just the creation-time
            // text.
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 43) {
            // Bit 0x4 appears in both 0x105 and 0x11d, so it refreshes the backup-location text
            // and the description text.
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 82) {
            // Bits 0x8 and 0x10 appear only in 0x11d and refresh only the description text.
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 64) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 75) {
            // Bits 0x20, 0x40 and 0x80 appear only in 0x1e1 and only redraw the check image.
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 74) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // An unknown property id sets no bit and reports no change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is copied and cleared under the lock, so a change arriving during this pass
            // sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The item is read once. Every output starts at null or false, so a null item yields null
        // texts, false flags and a zero time.
        LocalStorageFileInfo Item = mItem;
        HistoryDto itemHistory = null;
        String txtBackupLocationStringValue = null;
        List<HistoryDetailDto> itemSystemAppHistoryDetailList = null;
        String txtBackupLocationJavaLangStringTxtBackupLocationGetTextItemHistory = null;
        List<HistoryDetailDto> itemOtherHistoryDetailList = null;
        boolean itemSelected = false;
        Drawable itemImgCheckSrc = null;
        String txtFileCreationTimeStringValue = null;
        String txtFileCreationTimeStringValueJavaLangStringTxtFileCreationTimeResourcesGetStringIdTxtFileCreationTimePostFormatItemHistoryItemHistoryStartDateTime = null;
        boolean itemSelectable = false;
        String txtDescriptionStringValue = null;
        String itemZipFilePairShortFileName = null;
        ZipFilePair itemZipFilePair = null;
        String txtDescriptionJavaLangStringTxtDescriptionResourcesGetStringIdTxtDescriptionPostFormatItemSystemAppHistoryDetailListItemOtherHistoryDetailListItemHistory = null;
        boolean itemAnalyzed = false;

        // 0x1ff covers all nine bits; nothing is computed when the mask is zero.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // History and both detail lists are loaded for the 0x11d group. The bits of 0x105 all
            // lie within 0x11d, so the history is also loaded whenever the backup-location branch
            // runs.
            if (((dirtyFlags & 0x11dL) != 0)) {
                    if (Item != null) {
                        // read item.systemAppHistoryDetailList
                        itemSystemAppHistoryDetailList = Item.getSystemAppHistoryDetailList();
                        // read item.otherHistoryDetailList
                        itemOtherHistoryDetailList = Item.getOtherHistoryDetailList();
                        // read item.history
                        itemHistory = Item.getHistory();
                    }
            }
            // Label and value are joined with ':'; a label "L" and a location "X" give "L:X". With
            // a null item the helper receives a null history.
            if (((dirtyFlags & 0x105L) != 0)) {
                    // read RestoreLocalFileSelectActivity.LocalStorageFileInfoAdapter.getTxtBackupLocationText(context,item.history)
                    txtBackupLocationStringValue = RestoreLocalFileSelectActivity.LocalStorageFileInfoAdapter.getTxtBackupLocationText(getRoot().getContext(), itemHistory);

                    // read @string/label_save_location + ":" + RestoreLocalFileSelectActivity.LocalStorageFileInfoAdapter.getTxtBackupLocationText(context,item.history)
                    txtBackupLocationJavaLangStringTxtBackupLocationGetTextItemHistory = txtBackupLocation.getResources().getString(R.string.label_save_location) + ":" + txtBackupLocationStringValue;
            }
            if (((dirtyFlags & 0x11dL) != 0)) {
                    // read RestoreLocalFileSelectActivity.LocalStorageFileInfoAdapter.getTxtDescriptionText(context,item.history,item.systemAppHistoryDetailList,item.otherHistoryDetailList)
                    txtDescriptionStringValue = RestoreLocalFileSelectActivity.LocalStorageFileInfoAdapter.getTxtDescriptionText(getRoot().getContext(), itemHistory, itemSystemAppHistoryDetailList, itemOtherHistoryDetailList);

                    // read @string/label_description + ":" + RestoreLocalFileSelectActivity.LocalStorageFileInfoAdapter.getTxtDescriptionText(context,item.history,item.systemAppHistoryDetailList,item.otherHistoryDetailList)
                    txtDescriptionJavaLangStringTxtDescriptionResourcesGetStringIdTxtDescriptionPostFormatItemSystemAppHistoryDetailListItemOtherHistoryDetailListItemHistory = txtDescription.getResources().getString(R.string.label_description) + ":" + txtDescriptionStringValue;
            }
            // With a null item the helper gets false for selected, analyzed and selectable, and
            // its drawable is still applied.
            if (((dirtyFlags & 0x1e1L) != 0)) {
                    if (Item != null) {
                        // read item.analyzed
                        itemAnalyzed = Item.isAnalyzed();
                        // read item.selectable
                        itemSelectable = Item.isSelectable();
                        // read item.selected
                        itemSelected = Item.isSelected();
                    }
                    // read RestoreLocalFileSelectActivity.LocalStorageFileInfoAdapter.getImgCheckSrc(context,item.selected,item.analyzed,item.selectable)
                    itemImgCheckSrc = RestoreLocalFileSelectActivity.LocalStorageFileInfoAdapter.getImgCheckSrc(getRoot().getContext(), itemSelected, itemAnalyzed, itemSelectable);
            }
            // A missing item or a missing zipFilePair leaves the file name null, which clears
            // txtFileName.
            if (((dirtyFlags & 0x101L) != 0)) {
                    if (Item != null) {
                        // read item.zipFilePair
                        itemZipFilePair = Item.getZipFilePair();
                    }
                if((dirtyFlags & 0x101L) != 0) {
                    if(itemZipFilePair != null) {
                            // read item.zipFilePair.shortFileName
                            itemZipFilePairShortFileName = itemZipFilePair.getShortFileName();
                    }
                }
            }
            // A null item passes 0L, so the formatter still runs and receives 0 instead of being
            // skipped.
            if (((dirtyFlags & 0x103L) != 0)) {
                        // read item.startDateTime
                        long itemStartDateTime = Item != null ? Item.getStartDateTime() : 0L;
                        // read DateFormatUtil.format("yyyy/MM/dd HH:mm",item.startDateTime)
                        txtFileCreationTimeStringValue = DateFormatUtil.format("yyyy/MM/dd HH:mm", itemStartDateTime);

                        // read @string/label_file_creation_time_v8 + ":" + DateFormatUtil.format("yyyy/MM/dd HH:mm",item.startDateTime)
                        txtFileCreationTimeStringValueJavaLangStringTxtFileCreationTimeResourcesGetStringIdTxtFileCreationTimePostFormatItemHistoryItemHistoryStartDateTime = txtFileCreationTime.getResources().getString(R.string.label_file_creation_time_v8) + ":" + txtFileCreationTimeStringValue;
            }
        }
        // Each view is written only under the same mask that computed its value, so a view whose
        // inputs did not change is never overwritten with a null default.
        if ((dirtyFlags & 0x1e1L) != 0) {
                ImageViewBindingAdapter.setImageDrawable(this.imgCheck, itemImgCheckSrc);
        }
        if ((dirtyFlags & 0x105L) != 0) {

            TextViewBindingAdapter.setText(this.txtBackupLocation, txtBackupLocationJavaLangStringTxtBackupLocationGetTextItemHistory);
        }
        if ((dirtyFlags & 0x11dL) != 0) {

            TextViewBindingAdapter.setText(this.txtDescription, txtDescriptionJavaLangStringTxtDescriptionResourcesGetStringIdTxtDescriptionPostFormatItemSystemAppHistoryDetailListItemOtherHistoryDetailListItemHistory);
        }
        if ((dirtyFlags & 0x103L) != 0) {

            TextViewBindingAdapter.setText(this.txtFileCreationTime, txtFileCreationTimeStringValueJavaLangStringTxtFileCreationTimeResourcesGetStringIdTxtFileCreationTimePostFormatItemHistoryItemHistoryStartDateTime);
        }
        if ((dirtyFlags & 0x101L) != 0) {

            TextViewBindingAdapter.setText(this.txtFileName, itemZipFilePairShortFileName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
