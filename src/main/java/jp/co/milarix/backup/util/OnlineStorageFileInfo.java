/*
 * Describes one restore candidate from online storage as an observable data-binding model. It
 * holds a fixed RestoreMenuUtil file descriptor, plus a history record whose detail entries are
 * split into files and folders, a file path and an archive pair, and together these decide whether
 * the item can be selected. Details are routed by dataGroupType, both at construction and in
 * update. setSelected(true) throws until isComplete holds, which needs an archive, a history and a
 * non-empty path. The state travels through a Parcel in a fixed order.
 */
package jp.co.milarix.backup.util;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.HistoryDto;

public final class OnlineStorageFileInfo extends BaseObservable implements Parcelable {

    private final RestoreMenuUtil.MultiCloudRestoreFileInfo fileInfo;

    private ZipFilePair zipFile;
    
    private String filePath;

    /**
     * Becomes true only through setSelected or a Parcel.
     */
    private boolean selected = false;

    private HistoryDto history = null;
    
    private ArrayList<HistoryDetailDto> files = null;
    private ArrayList<HistoryDetailDto> folders = null;

    /**
     * Reads in writeToParcel order. Fields are assigned directly, so the check in setSelected is
     * skipped and no notifications fire.
     */
    private OnlineStorageFileInfo(Parcel parcel) {
        fileInfo = parcel.readParcelable(RestoreMenuUtil.MultiCloudRestoreFileInfo.class.getClassLoader());
        history = parcel.readParcelable(HistoryDto.class.getClassLoader());
        files = parcel.createTypedArrayList(HistoryDetailDto.CREATOR);
        folders = parcel.createTypedArrayList(HistoryDetailDto.CREATOR);
        filePath = parcel.readString();
        zipFile = parcel.readParcelable(ZipFilePair.class.getClassLoader());
        selected = parcel.readByte() != 0;
    }

    /**
     * Leaves history, files and folders null and sets no archive or path, so isComplete is false
     * and getFiles returns null until update is called.
     */
    OnlineStorageFileInfo(RestoreMenuUtil.MultiCloudRestoreFileInfo fileInfo) {
        this.fileInfo = fileInfo;
        this.zipFile = null;
        this.filePath = null;
    }

    OnlineStorageFileInfo(
            RestoreMenuUtil.MultiCloudRestoreFileInfo fileInfo, HistoryDto history, List<HistoryDetailDto> details) {
    	
        this.fileInfo = fileInfo;
        this.history = history;
        this.files = new ArrayList<HistoryDetailDto>();
        this.folders = new ArrayList<HistoryDetailDto>();
        
        // Entries with dataGroupType 2 go to files and entries with 64 go to folders; any other
        // type is dropped. details must not be null, or the loop throws NullPointerException.
        for (HistoryDetailDto detail : details) {
        	if (detail.dataGroupType == 2) {
        		files.add(detail);
        		
        	} else if (detail.dataGroupType == 64) {
        		folders.add(detail);
        	}
        }
        
        this.zipFile = null;
        this.filePath = null;
    }

    public RestoreMenuUtil.MultiCloudRestoreFileInfo getFileInfo() {
        return fileInfo;
    }
    
    public HistoryDto getHistory() {
    	return history;
    }
    
    public List<HistoryDetailDto> getFiles() {
    	return files;
    }
    
    public List<HistoryDetailDto> getFolders() {
    	return folders;
    }

    public String getFilePath() {
    	return filePath;
    }

    /**
     * Replaces rather than appends: each call builds fresh lists from details, so earlier entries
     * are lost, and zipFile is left as it was. The four ids are notified only after every field is
     * set.
     */
    public void update(HistoryDto history, List<HistoryDetailDto> details, String filePath) {

        this.history = history;
        this.files = new ArrayList<HistoryDetailDto>();
        this.folders = new ArrayList<HistoryDetailDto>();
        
        for (HistoryDetailDto detail : details) {
        	if (detail.dataGroupType == 2) {
        		files.add(detail);
        		
        	} else if (detail.dataGroupType == 64) {
        		folders.add(detail);
        	}
        }
        
        this.filePath = filePath;
        notifyPropertyChanged(43);
        notifyPropertyChanged(82);
        notifyPropertyChanged(64);
        notifyPropertyChanged(23);
    }
    
    public ZipFilePair getZipFile() {
        return zipFile;
    }

    /**
     * Sends no notification and leaves selected unchanged, even when zipFile becomes null.
     */
    public void setZipFile(ZipFilePair zipFile) {
        this.zipFile = zipFile;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // Deselecting is always allowed. Selecting an incomplete item throws IllegalStateException
        // before any field changes.
        if (selected && !isComplete()) {
            throw new IllegalStateException();
        }
        this.selected = selected;
        notifyPropertyChanged(75);
    }

    public boolean isComplete() {
        // filePath counts as missing when it is null or has zero length.
        return zipFile != null && history != null && !TextUtils.isEmpty(filePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private Parcel constructor reads these seven values back in the same order. selected
        // is stored as one byte, 1 or 0.
        dest.writeParcelable(fileInfo, flags);
        dest.writeParcelable(history, flags);
        dest.writeTypedList(files);
        dest.writeTypedList(folders);
        dest.writeString(filePath);
        dest.writeParcelable(zipFile, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Parcelable.Creator<OnlineStorageFileInfo> CREATOR = new Creator<OnlineStorageFileInfo>() {
        @Override
        public OnlineStorageFileInfo createFromParcel(Parcel source) {
            return new OnlineStorageFileInfo(source);
        }

        @Override
        public OnlineStorageFileInfo[] newArray(int size) {
            return new OnlineStorageFileInfo[size];
        }
    };
}
