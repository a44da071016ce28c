/*
 * Binds an OnlineStorageFileInfo to one online restore row, using a dirty-bit mask so that only
 * views whose inputs changed are redrawn. setItem and the item's property callbacks set bits and
 * request a rebind. executeBindings takes and clears the mask, builds the device-name, location,
 * creation-time, file-name and description texts, picks the check image, and writes them to the
 * views. Bit 0x1 marks a new item, bits 0x2 to 0x20 mark single property changes, and 0x40 marks a
 * full invalidation. The location, creation-time and file-name texts come from the item's
 * multi-cloud restore info and refresh only on 0x1 or 0x40, never on a single property change.
 */
package jp.co.milarix.backup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.ui.activities.RestoreOnlineFileSelectActivity;
import jp.co.milarix.backup.util.OnlineStorageFileInfo;
import jp.co.milarix.backup.util.RestoreMenuUtil;
import jp.co.milarix.util.DateFormatUtil;

public class ItemRestoreOnlineFileSelectBindingImpl extends ItemRestoreOnlineFileSelectBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // img_file carries no expression and takes index 7, after the bound slots 0 to 6.
        sViewsWithIds.put(R.id.img_file, 7);
    }
    // views
    private final RelativeLayout mboundView0;

    /**
     * Eight slots: index 0 is the root, 1 to 6 are the bound views and 7 is img_file.
     */
    public ItemRestoreOnlineFileSelectBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemRestoreOnlineFileSelectBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 6 becomes imgCheck, 5 txtDescription, 4 txtDeviceName, 3 txtBackupLocation, 2
        // txtFileCreationTime and 1 txtFileName. These indices and the base constructor's
        // parameter order must change together.
        super(bindingComponent, root, 1
            , (ImageView) bindings[6]
            , (ImageView) bindings[7]
            , (TextView) bindings[3]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.imgCheck.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.txtBackupLocation.setTag(null);
        this.txtDescription.setTag(null);
        this.txtDeviceName.setTag(null);
        this.txtFileCreationTime.setTag(null);
        this.txtFileName.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial mask with 0x40 and schedules the first full bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every branch mask in executeBindings contains 0x40, so this single bit refreshes
                // all views.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, including bits added after the last pass cleared the
            // mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 50 is handled; any other id returns false without touching the state.
        if (50 == variableId) {
            setItem((OnlineStorageFileInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(OnlineStorageFileInfo Item) {
        // Registers the new item as observed object 0 before storing it, so its later property
        // changes reach onFieldChange. Bit 0x1 then marks every view stale, and observers are told
        // before the rebind is requested.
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
        // Only local field 0, the item, is observed.
        switch (localFieldId) {
            case 0 :
                return onChangeItem((OnlineStorageFileInfo) object, fieldId);
        }
        return false;
    }
    // fieldId is the id of the changed bindable property of the item; each maps to its own dirty flag
    private boolean onChangeItem(OnlineStorageFileInfo Item, int fieldId) {
        // Field id 0 is handled like a new item and sets 0x1, which every mask contains.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 23) {
            // Bit 0x2 is tested only by 0x43, so this id refreshes the device-name text alone.
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 43) {
            // Bits 0x4, 0x8 and 0x10 are tested only by 0x5d and refresh the description text. The
            // location, time and file-name group inside that branch still waits for 0x1 or 0x40.
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 82) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 88) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 75) {
            // Bit 0x20 appears only in 0x61 and only redraws the check image.
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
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
            // The mask is taken and cleared under the lock, so changes made during this pass
            // trigger another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The item is read once. Every output starts at null or false, which is also what a null
        // item produces.
        OnlineStorageFileInfo Item = mItem;
        String txtFileCreationTimeJavaLangStringValue = null;
        boolean itemSelected = false;
        String itemHistoryHistoryName = null;
        RestoreMenuUtil.MultiCloudRestoreFileInfo itemMultiCloudRestoreFileInfo = null;
        List<HistoryDetailDto> itemSystemAppHistoryDetailList = null;
        Drawable imgCheckDrawableSelectedItemSelectedRestoreOnlineFileSelectActivityImgCheckSrcBlue = null;
        String txtBackupLocationJavaLangStringValueJavaLangStringTxtBackupLocationResourcesGetStringIdTxtBackupLocationPostFormatItemMultiCloudRestoreFileInfo = null;
        List<HistoryDetailDto> itemUserAppDataHistoryDetailList = null;
        String txtFileCreationTimeJavaLangStringValueJavaLangStringTxtFileCreationTimeResourcesGetStringIdTxtFileCreationTimePostFormatItemMultiCloudRestoreFileInfoProductionDate = null;
        String itemDeviceNameJavaLangObjectNull = null;
        String txtDeviceNameStringValue = null;
        HistoryDto itemHistory = null;
        String txtDescriptionJavaLangStringTxtDescriptionResourcesGetStringIdTxtDescriptionPostFormatItemSystemAppHistoryDetailListItemUserAppDataHistoryDetailListItemMultiCloudRestoreFileInfoItemHistory = null;
        String itemDeviceName = null;
        String txtBackupLocationStringValue = null;
        boolean itemDeviceNameEmpty = false;

        if ((dirtyFlags & 0x7fL) != 0) {


            // TextUtils.isEmpty is true for both null and empty names, and either case shows
            // label_no_get. An empty name therefore gives the label_device_name string, then ':',
            // then the label_no_get string.
            if (((dirtyFlags & 0x43L) != 0)) {
                    if (Item != null) {
                        // read item.deviceName
                        itemDeviceName = Item.getDeviceName();
                    }
                    // read TextUtils.isEmpty(item.deviceName)
                    itemDeviceNameEmpty = TextUtils.isEmpty(itemDeviceName);
                if((dirtyFlags & 0x43L) != 0) {
                    if(itemDeviceNameEmpty) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read TextUtils.isEmpty(item.deviceName)?@string/label_no_get:item.deviceName
                    itemDeviceNameJavaLangObjectNull = (itemDeviceNameEmpty) ? txtDeviceName.getResources().getString(R.string.label_no_get) : itemDeviceName;

                    // read @string/label_device_name + ":" + (TextUtils.isEmpty(item.deviceName)?@string/label_no_get:item.deviceName)
                    txtDeviceNameStringValue = txtDeviceName.getResources().getString(R.string.label_device_name) + ":" + itemDeviceNameJavaLangObjectNull;
            }
            // Loads the item's lists, multi-cloud info and history. Every bit of 0x41 lies within
            // 0x5d, so the nested branch below always sees these values.
            if (((dirtyFlags & 0x5dL) != 0)) {
                    if (Item != null) {
                        // read item.userAppDataHistoryDetailList
                        itemUserAppDataHistoryDetailList = Item.getUserAppDataHistoryDetailList();
                        // read item.systemAppHistoryDetailList
                        itemSystemAppHistoryDetailList = Item.getSystemAppHistoryDetailList();
                        // read item.multiCloudRestoreFileInfo
                        itemMultiCloudRestoreFileInfo = Item.getMultiCloudRestoreFileInfo();
                        // read item.history
                        itemHistory = Item.getHistory();
                    }
                // Only a new item or a full invalidation recomputes the location, time and
                // file-name texts.
                if((dirtyFlags & 0x41L) != 0) {
                    // read RestoreOnlineFileSelectActivity.OnlineStorageFileInfoAdapter.getTxtBackupLocationText(context, item.multiCloudRestoreFileInfo)
                    txtBackupLocationStringValue = RestoreOnlineFileSelectActivity.OnlineStorageFileInfoAdapter.getTxtBackupLocationText(getRoot().getContext(), itemMultiCloudRestoreFileInfo);
                    // Without multi-cloud info the production date stays 0L and historyName stays
                    // null, so the time text formats 0 and the file name is cleared.
                    long itemMultiCloudRestoreFileInfoProductionDate = 0L;
                    if(itemMultiCloudRestoreFileInfo != null) {
                            // read item.multiCloudRestoreFileInfo.productionDate
                            itemMultiCloudRestoreFileInfoProductionDate = itemMultiCloudRestoreFileInfo.getProductionDate();
                            // read item.multiCloudRestoreFileInfo.historyName
                            itemHistoryHistoryName = itemMultiCloudRestoreFileInfo.getHistoryName();
                    }

                    // read @string/label_save_location + ":" + RestoreOnlineFileSelectActivity.OnlineStorageFileInfoAdapter.getTxtBackupLocationText(context, item.multiCloudRestoreFileInfo)
                    txtBackupLocationJavaLangStringValueJavaLangStringTxtBackupLocationResourcesGetStringIdTxtBackupLocationPostFormatItemMultiCloudRestoreFileInfo = txtBackupLocation.getResources().getString(R.string.label_save_location) + ":" + txtBackupLocationStringValue;
                    // read DateFormatUtil.format("yyyy/MM/dd HH:mm", itemMultiCloudRestoreFileInfoProductionDate)
                    txtFileCreationTimeJavaLangStringValue = DateFormatUtil.format("yyyy/MM/dd HH:mm", itemMultiCloudRestoreFileInfoProductionDate);

                    // read @string/label_file_creation_time_v8 + ":" + DateFormatUtil.format("yyyy/MM/dd HH:mm", itemMultiCloudRestoreFileInfoProductionDate)
                    txtFileCreationTimeJavaLangStringValueJavaLangStringTxtFileCreationTimeResourcesGetStringIdTxtFileCreationTimePostFormatItemMultiCloudRestoreFileInfoProductionDate = txtFileCreationTime.getResources().getString(R.string.label_file_creation_time_v8) + ":" + txtFileCreationTimeJavaLangStringValue;
                }


                    // read RestoreOnlineFileSelectActivity.OnlineStorageFileInfoAdapter.getTxtDescriptionText(context,item.history,item.systemAppHistoryDetailList,item.userAppDataHistoryDetailList,item.multiCloudRestoreFileInfo)
                    txtDescriptionJavaLangStringTxtDescriptionResourcesGetStringIdTxtDescriptionPostFormatItemSystemAppHistoryDetailListItemUserAppDataHistoryDetailListItemMultiCloudRestoreFileInfoItemHistory = txtDescription.getResources().getString(R.string.label_description) + ":" + RestoreOnlineFileSelectActivity.OnlineStorageFileInfoAdapter.getTxtDescriptionText(getRoot().getContext(), itemHistory, itemSystemAppHistoryDetailList, itemUserAppDataHistoryDetailList, itemMultiCloudRestoreFileInfo);
            }
            // The image depends only on selected: chk_on_normal_blue when true, and
            // chk_off_normal_blue otherwise, including for a null item.
            if (((dirtyFlags & 0x61L) != 0)) {
                    if (Item != null) {
                        // read item.selected
                        itemSelected = Item.isSelected();
                    }
                if((dirtyFlags & 0x61L) != 0) {
                    if(itemSelected) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                    // read item.selected?@drawable/chk_on_normal_blue:@drawable/chk_off_normal_blue
                    imgCheckDrawableSelectedItemSelectedRestoreOnlineFileSelectActivityImgCheckSrcBlue = AppCompatResources.getDrawable(imgCheck.getContext(), itemSelected ? R.drawable.chk_on_normal_blue : R.drawable.chk_off_normal_blue);
            }
        }
        // Each view is written only under the mask that computed its value, so untouched views
        // keep their text.
        if ((dirtyFlags & 0x43L) != 0) {

            TextViewBindingAdapter.setText(this.txtDeviceName, txtDeviceNameStringValue);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            ImageViewBindingAdapter.setImageDrawable(this.imgCheck, imgCheckDrawableSelectedItemSelectedRestoreOnlineFileSelectActivityImgCheckSrcBlue);
        }
        if ((dirtyFlags & 0x5dL) != 0) {

            TextViewBindingAdapter.setText(this.txtDescription, txtDescriptionJavaLangStringTxtDescriptionResourcesGetStringIdTxtDescriptionPostFormatItemSystemAppHistoryDetailListItemUserAppDataHistoryDetailListItemMultiCloudRestoreFileInfoItemHistory);
        }
        // These three setters share 0x41 because their values are all computed in the same nested
        // branch.
        if ((dirtyFlags & 0x41L) != 0) {

            TextViewBindingAdapter.setText(this.txtBackupLocation, txtBackupLocationJavaLangStringValueJavaLangStringTxtBackupLocationResourcesGetStringIdTxtBackupLocationPostFormatItemMultiCloudRestoreFileInfo);
            TextViewBindingAdapter.setText(this.txtFileCreationTime, txtFileCreationTimeJavaLangStringValueJavaLangStringTxtFileCreationTimeResourcesGetStringIdTxtFileCreationTimePostFormatItemMultiCloudRestoreFileInfoProductionDate);
            TextViewBindingAdapter.setText(this.txtFileName, itemHistoryHistoryName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
