/*
 * Fills one row of the online restore file list from an OnlineStorageFileInfo. setFileInfo
 * registers the object in observable slot 0. Property changes then come back through onFieldChange
 * to onChangeFileInfo, which turns each known property id into a dirty bit and asks for a rebind.
 * executeBindings reads the object's getters and writes labelled text for the save location,
 * creation time, description and device name, along with the file name and a checked or unchecked
 * icon. Each view is written only when a bit it depends on is set. The static inflate methods
 * build the row from item_restore_online_file_select.
 */
package jp.co.milarix.backup.databinding;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.ui.activities.RestoreOnlineFileSelectActivity;
import jp.co.milarix.backup.util.OnlineStorageFileInfo;
import jp.co.milarix.backup.util.RestoreMenuUtil;
import jp.co.milarix.common.DateFormats;

/**
 * Binds one OnlineStorageFileInfo to a row of the online restore file list. Dirty bits: 0x1 means
 * the file info was replaced, 0x2 to 0x20 are one per observed property, and 0x40 means
 * everything. executeBindings() refreshes each view only when a bit it depends on is set.
 */
public class RestoreOnlineFileItemBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    public final android.widget.ImageView checkIcon;
    public final android.widget.ImageView fileImage;
    public final android.widget.TextView fileNameText;
    /**
     * Null until setFileInfo runs. executeBindings then uses null or 0 for every value it would
     * read from it.
     */
    private OnlineStorageFileInfo mFileInfo;
    /**
     * Starts with every bit set, so hasPendingBindings() reports pending work even before the constructor's
     * markAllDirty narrows it to 0x40.
     */
    private long mDirtyFlags = -1L;
    private final android.widget.RelativeLayout rootLayout;
    public final TextView saveLocationText;
    public final TextView descriptionText;
    public final TextView deviceNameText;
    public final TextView creationTimeText;
    
    public RestoreOnlineFileItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observable slot, which setFileInfo fills through
        // updateRegistration(0, ...).
        super(bindingComponent, root, 1);
        // Eight slots: root at 0, the five texts at 1 to 5, checkIcon at 6, and fileImage at 7,
        // which is mapped by resource id and so keeps its tag.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.checkIcon = ((android.widget.ImageView) bindings[6]);
        this.checkIcon.setTag(null);
        this.fileImage = ((android.widget.ImageView) bindings[7]);
        this.rootLayout = ((android.widget.RelativeLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.saveLocationText = ((android.widget.TextView) bindings[3]);
        this.saveLocationText.setTag(null);
        this.descriptionText = ((android.widget.TextView) bindings[5]);
        this.descriptionText.setTag(null);
        this.deviceNameText = ((android.widget.TextView) bindings[4]);
        this.deviceNameText.setTag(null);
        this.creationTimeText = ((android.widget.TextView) bindings[2]);
        this.creationTimeText.setTag(null);
        this.fileNameText = ((android.widget.TextView) bindings[1]);
        this.fileNameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x40 alone is enough: every mask tested in executeBindings()
                // includes it.
                mDirtyFlags = 0x40L;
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
     * Bit 0x1 is part of every mask in executeBindings(), so a new file info refreshes all views.
     */
    public void setFileInfo(OnlineStorageFileInfo FileInfo) {
        // Moves the change listener off the previous file info and onto the new one, or just
        // removes it when null. Changes to an object this row no longer shows therefore do not
        // mark it dirty.
        updateRegistration(0, FileInfo); 
        this.mFileInfo = FileInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Id 50 is the same id that setVariable accepts for the file info.
        notifyPropertyChanged(50);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeFileInfo((jp.co.milarix.backup.util.OnlineStorageFileInfo) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0, sent when all properties are reported changed, is treated like a replaced file
     * info (0x1). An unknown id returns false, and no rebind follows.
     */
    private boolean onChangeFileInfo(OnlineStorageFileInfo FileInfo, int fieldId) {
        // Each observed property id of the file info marks its own dirty bit
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 43) {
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
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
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
        boolean fileInfoDeviceNameIsEmpty = false;
        String deviceNameValue = null;
        Drawable checkIconDrawable = null;
        HistoryDto fileInfoHistory = null;
        String descriptionValue = null;
        String fileInfoFileName = null;
        String deviceNameTextValue = null;
        List<HistoryDetailDto> fileInfoHistories = null;
        String creationTimeValue = null;
        String saveLocationValue = null;
        String fileInfoDeviceName = null;
        RestoreMenuUtil.MultiCloudRestoreFileInfo restoreFileInfo = null;
        String serviceName = null;
        List<HistoryDetailDto> fileInfoSmsFilesToBackup = null;
        long fileInfoCreationTime = 0;
        boolean fileInfoSelectedToRestore = false;
        OnlineStorageFileInfo fileInfo = mFileInfo;
        // 0x7f is every bit that can be set, so this block runs on any pending change.
        if (((dirtyFlags & 0x7fL) != 0)) {
            // 0x5d is 0x40, 0x10, 0x8, 0x4 and 0x1, the bits that affect the description. The
            // getters are read only here.
            if (((dirtyFlags & 0x5dL) != 0)) {
                if (fileInfo != null) {
                    restoreFileInfo = fileInfo.getFileInfo();
                    fileInfoHistories = fileInfo.getFolders();
                    fileInfoHistory = fileInfo.getHistory();
                    fileInfoSmsFilesToBackup = fileInfo.getFiles();
                }
                // 0x41 covers only a full or replaced file info, since no single property bit
                // touches these three views.
                if (((dirtyFlags & 0x41L) != 0)) {
                    // Runs even when fileInfo is null; restoreFileInfo is then null, the service
                    // name stays null and the creation time stays 0.
                    if (restoreFileInfo != null) {
                        serviceName = RestoreOnlineFileSelectActivity.FileListAdapter.getServiceName(this.getRoot().getContext(), restoreFileInfo);
                        fileInfoCreationTime = restoreFileInfo.getProductionDate();
                        fileInfoFileName = restoreFileInfo.getName();
                    }
                    saveLocationValue = this.saveLocationText.getResources().getString(R.string.label_save_location) + ":" + serviceName;
                    // Formats the production date with the pattern shown. When no file info is
                    // set, the 0 default is formatted instead.
                    String creationTime = DateFormats.format2("yyyy/MM/dd HH:mm", fileInfoCreationTime);
                    creationTimeValue = this.creationTimeText.getResources().getString(R.string.label_file_creation_time_v8) + ":" + creationTime;
                }
                // Receives whatever was read above; every argument is null when fileInfo is null.
                String description = RestoreOnlineFileSelectActivity.FileListAdapter.describeContents(this.getRoot().getContext(), fileInfoHistory, fileInfoSmsFilesToBackup, fileInfoHistories, restoreFileInfo);
                descriptionValue = this.descriptionText.getResources().getString(R.string.label_description) + ":" + description;
            }
            if (((dirtyFlags & 0x43L) != 0)) {
                if (fileInfo != null) {
                    // the device name is the path that update() stores and notifies as deviceName
                    fileInfoDeviceName = fileInfo.getFilePath();
                }
                // TextUtils.isEmpty is true for both null and an empty string, so a missing file
                // info or path both lead to label_no_get below.
                fileInfoDeviceNameIsEmpty = TextUtils.isEmpty(fileInfoDeviceName);
                if (((dirtyFlags & 0x43L) != 0)) {
                        if (fileInfoDeviceNameIsEmpty) {
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x200L;
                        }
                }
            }
            if (((dirtyFlags & 0x61L) != 0)) {
                if (fileInfo != null) {
                    fileInfoSelectedToRestore = fileInfo.isSelected();
                }
                if (((dirtyFlags & 0x61L) != 0)) {
                        if (fileInfoSelectedToRestore) {
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                        }
                }
                // Picks the blue checked or unchecked drawable from the selection flag, which
                // stays false when fileInfo is null.
                if (fileInfoSelectedToRestore) {
                    checkIconDrawable = this.getDrawableFromResource(this.checkIcon, R.drawable.chk_on_normal_blue);
                } else {
                    checkIconDrawable = this.getDrawableFromResource(this.checkIcon, R.drawable.chk_off_normal_blue);
                }
            }
        }
        // 0x43 lies within 0x7f, so this runs only when the block above has just set
        // fileInfoDeviceName and fileInfoDeviceNameIsEmpty.
        if (((dirtyFlags & 0x43L) != 0)) {
            if (fileInfoDeviceNameIsEmpty) {
                deviceNameValue = this.deviceNameText.getResources().getString(R.string.label_no_get);
            }
            else {
                deviceNameValue = fileInfoDeviceName;
            }
            deviceNameTextValue = this.deviceNameText.getResources().getString(R.string.label_device_name) + ":" + deviceNameValue;
        }
        // Views are written under the same masks used to compute their values, so a view whose
        // inputs did not change is left alone.
        if (((dirtyFlags & 0x61L) != 0)) {
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.checkIcon, checkIconDrawable);
        }
        if (((dirtyFlags & 0x41L) != 0)) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.saveLocationText, saveLocationValue);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.creationTimeText, creationTimeValue);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.fileNameText, fileInfoFileName);
        }
        if (((dirtyFlags & 0x5dL) != 0)) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionText, descriptionValue);
        }
        if (((dirtyFlags & 0x43L) != 0)) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.deviceNameText, deviceNameTextValue);
        }
    }
    /**
     * Uses the default DataBindingComponent set on DataBindingUtil.
     */
    public static RestoreOnlineFileItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static RestoreOnlineFileItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (RestoreOnlineFileItemBinding)android.databinding.DataBindingUtil.inflate(inflater, R.layout.item_restore_online_file_select, root, attachToRoot, bindingComponent);
    }

    static {
        // Only the file image is mapped by resource id, at slot 7; every other view is found by
        // its binding tag.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.img_file, 7);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (50 == variableId) {
            setFileInfo((OnlineStorageFileInfo) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }
}
