/*
 * Extends HistoryDetailDto with four result counters and keeps them across Parcel transfer.
 * writeToParcel writes the parent's fields first and then the four ints. The Parcel constructor
 * reads them back in that same order after super(in).
 */
package jp.co.milarix.backup.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryDetail2Dto extends HistoryDetailDto {
    public int restoredCount;
    public int skippedCount;
    public int skippedDuplicateCount;
    public int skippedDataSaveBoxVirusCount;

    public HistoryDetail2Dto() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must be written first because the Parcel constructor calls super(in)
        // before reading the counters. Changing the order on either side would misread every
        // value.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.restoredCount);
        dest.writeInt(this.skippedCount);
        dest.writeInt(this.skippedDuplicateCount);
        dest.writeInt(this.skippedDataSaveBoxVirusCount);
    }

    /**
     * Protected so that a subclass can chain its own Parcel constructor, as
     * UserAppDataHistoryDetail2Dto does.
     */
    protected HistoryDetail2Dto(Parcel in) {
        super(in);
        this.restoredCount = in.readInt();
        this.skippedCount = in.readInt();
        this.skippedDuplicateCount = in.readInt();
        this.skippedDataSaveBoxVirusCount = in.readInt();
    }

    /**
     * The Android framework looks up this CREATOR to rebuild instances from a Parcel and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<HistoryDetail2Dto> CREATOR = new Parcelable.Creator<HistoryDetail2Dto>() {
        @Override
        public HistoryDetail2Dto createFromParcel(Parcel source) {
            return new HistoryDetail2Dto(source);
        }

        @Override
        public HistoryDetail2Dto[] newArray(int size) {
            return new HistoryDetail2Dto[size];
        }
    };
}
