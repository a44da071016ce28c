/*
 * Holds one backup zip together with its optional history record, as a data-binding observable
 * that can also be written to a Parcel. On construction and on updateHistory, detail rows are
 * split into those with dataGroupType 2 and all the rest. Without a history, both lists stay null
 * and the zip file's own timestamp stands in. Selection is guarded by isRestorable, and each
 * change to history or selection calls notifyPropertyChanged so bound views refresh.
 */
package jp.co.milarix.backup.util;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.HistoryDto;

public final class LocalStorageFileInfo extends BaseObservable implements Parcelable {
    private HistoryDto history;
    private ArrayList<HistoryDetailDto> typeTwoDetails;
    private ArrayList<HistoryDetailDto> otherDetails;

    private final ZipFilePair zipFile;

    private boolean selected = false;

    /**
     * Used when no history is known: hasHistory and isRestorable both report false, and both
     * detail getters return null.
     */
    LocalStorageFileInfo(ZipFilePair zipFile) {
        this.zipFile = zipFile;
        this.history = null;
        this.typeTwoDetails = null;
        this.otherDetails = null;
    }

    LocalStorageFileInfo(ZipFilePair zipFile, HistoryDto history, List<HistoryDetailDto> historyDetails) {
        this.zipFile = zipFile;
        this.history = history;
        this.typeTwoDetails = new ArrayList<HistoryDetailDto>();
        this.otherDetails = new ArrayList<HistoryDetailDto>();
        for (HistoryDetailDto historyDetail : historyDetails) {
            // Each detail lands in exactly one list, keeping input order; a null historyDetails
            // list throws NullPointerException in the loop.
            if (historyDetail.dataGroupType == 2) {
                typeTwoDetails.add(historyDetail);
            } else {
                otherDetails.add(historyDetail);
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misreads every later field.
     */
    private LocalStorageFileInfo(Parcel parcel) {
        this.zipFile = parcel.readParcelable(ZipFilePair.class.getClassLoader());
        this.history = parcel.readParcelable(HistoryDto.class.getClassLoader());
        this.typeTwoDetails = parcel.createTypedArrayList(HistoryDetailDto.CREATOR);
        this.otherDetails = parcel.createTypedArrayList(HistoryDetailDto.CREATOR);
        this.selected = parcel.readByte() != 0;
    }

    public ZipFilePair getZipFile() {
        return zipFile;
    }

    /**
     * File.lastModified returns 0 for a missing file, so an instance without history whose zip is
     * gone reports 0.
     */
    public long getLastModified() {
        if (history == null) {
            return zipFile.getZipFile().lastModified();
        } else {
            return history.startDatetime;
        }
    }

    public HistoryDto getHistory() {
        return history;
    }

    public List<HistoryDetailDto> getTypeTwoDetails() {
        return typeTwoDetails;
    }

    public List<HistoryDetailDto> getOtherDetails() {
        return otherDetails;
    }

    /**
     * Replaces rather than merges: new lists are built, so lists handed out by the getters before
     * this call keep the old details.
     */
    public void updateHistory(HistoryDto history, List<HistoryDetailDto> historyDetails) {
        this.history = history;
        this.typeTwoDetails = new ArrayList<HistoryDetailDto>();
        this.otherDetails = new ArrayList<HistoryDetailDto>();

        for (HistoryDetailDto historyDetail : historyDetails) {
            if (historyDetail.dataGroupType == 2) {
                typeTwoDetails.add(historyDetail);
            } else {
                otherDetails.add(historyDetail);
            }
        }

        // data binding property ids
        notifyPropertyChanged(80);
        notifyPropertyChanged(43);
        notifyPropertyChanged(82);
        notifyPropertyChanged(64);
        notifyPropertyChanged(4);
        notifyPropertyChanged(74);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // Deselecting is always allowed; selecting throws IllegalStateException unless
        // isRestorable holds, so callers must check it first.
        if (selected && !isRestorable()) {
            throw new IllegalStateException();
        }
        this.selected = selected;
        notifyPropertyChanged(75);
    }

    public boolean hasHistory() {
        return history != null;
    }

    public boolean isRestorable() {
        return history != null
                && history.resultFlag == 0
                && history.storageType != 14;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeParcelable(zipFile, flag);
        parcel.writeParcelable(history, flag);
        // writeTypedList accepts a null list, and createTypedArrayList then reads back null, so
        // instances without history round-trip unchanged.
        parcel.writeTypedList(typeTwoDetails);
        parcel.writeTypedList(otherDetails);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Parcelable.Creator<LocalStorageFileInfo> CREATOR =
            new Parcelable.Creator<LocalStorageFileInfo>() {
                @Override
                public LocalStorageFileInfo createFromParcel(Parcel parcel) {
                    return new LocalStorageFileInfo(parcel);
                }

                @Override
                public LocalStorageFileInfo[] newArray(int size) {
                    return new LocalStorageFileInfo[size];
                }
            };
}
