/*
 * Adds packageName and displayName to HistoryDetail2Dto. writeToParcel appends them after all
 * inherited fields, and the private Parcel constructor reads them after super(in), keeping the
 * same order.
 */
package jp.co.milarix.backup.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class UserAppDataHistoryDetail2Dto extends HistoryDetail2Dto {
    public String packageName;
    public String displayName;

    public UserAppDataHistoryDetail2Dto() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.packageName);
        dest.writeString(this.displayName);
    }

    /**
     * Private, so outside code can rebuild from a Parcel only through this class's CREATOR.
     */
    private UserAppDataHistoryDetail2Dto(Parcel in) {
        super(in);
        this.packageName = in.readString();
        this.displayName = in.readString();
    }

    /**
     * This class needs its own CREATOR because its Parcel constructor is reachable only from
     * inside the class.
     */
    public static final Parcelable.Creator<UserAppDataHistoryDetail2Dto> CREATOR = new Parcelable.Creator<UserAppDataHistoryDetail2Dto>() {
        @Override
        public UserAppDataHistoryDetail2Dto createFromParcel(Parcel source) {
            return new UserAppDataHistoryDetail2Dto(source);
        }

        @Override
        public UserAppDataHistoryDetail2Dto[] newArray(int size) {
            return new UserAppDataHistoryDetail2Dto[size];
        }
    };
}
