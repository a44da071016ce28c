/*
 * Mutable holder for one history row that can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the fifteen fields in one fixed
 * order, and CREATOR rebuilds instances through that constructor.
 */
package jp.co.milarix.backup.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of t_history (or t_history2): a backup or restore run. The last three fields are only
 * filled from t_history.
 */
public class HistoryDto implements Parcelable {
	public long id;
	public String uid;
	public int storageType;
	public int backupType;
	public int scheduleFlag;
	public String fileName;
	public long fileSize;
	public long startDatetime;
	public long elapsedTime;
	public int resultFlag;
	public String resultMessage;
	public int fileExistFlag;
	public int useIndexServer;
	public int sent;
	public String onlineStorageAccountName;

	/**
	 * Leaves every field at its Java default: zero for numbers and null for strings.
	 */
	public HistoryDto() {
		super();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * Fields are written in exactly the order the Parcel constructor reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Adding, removing or moving a write without the same change in the Parcel constructor
		// shifts every later read and corrupts the rebuilt values.
		dest.writeLong(this.id);
		dest.writeString(this.uid);
		dest.writeInt(this.storageType);
		dest.writeInt(this.backupType);
		dest.writeInt(this.scheduleFlag);
		dest.writeString(this.fileName);
		dest.writeLong(this.fileSize);
		dest.writeLong(this.startDatetime);
		dest.writeLong(this.elapsedTime);
		dest.writeInt(this.resultFlag);
		dest.writeString(this.resultMessage);
		dest.writeInt(this.fileExistFlag);
		dest.writeInt(this.useIndexServer);
		dest.writeInt(this.sent);
		dest.writeString(this.onlineStorageAccountName);
	}

	/**
	 * Each read must also use the type that was written, because reading a long where an int was
	 * written misaligns all the fields after it.
	 */
	protected HistoryDto(Parcel in) {
		this.id = in.readLong();
		this.uid = in.readString();
		this.storageType = in.readInt();
		this.backupType = in.readInt();
		this.scheduleFlag = in.readInt();
		this.fileName = in.readString();
		this.fileSize = in.readLong();
		this.startDatetime = in.readLong();
		this.elapsedTime = in.readLong();
		this.resultFlag = in.readInt();
		this.resultMessage = in.readString();
		this.fileExistFlag = in.readInt();
		this.useIndexServer = in.readInt();
		this.sent = in.readInt();
		this.onlineStorageAccountName = in.readString();
	}

	/**
	 * Required by Parcelable; newArray returns an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<HistoryDto> CREATOR = new Parcelable.Creator<HistoryDto>() {
		@Override
		public HistoryDto createFromParcel(Parcel source) {
			return new HistoryDto(source);
		}

		@Override
		public HistoryDto[] newArray(int size) {
			return new HistoryDto[size];
		}
	};
}
