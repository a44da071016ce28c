/*
 * Carries one history detail record's counts, size and result, and flattens it into a Parcel and
 * back so it can travel through Android's Parcelable mechanism.
 */
package jp.co.milarix.backup.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryDetailDto implements Parcelable {
	public long id;
	public String uid;
	public int dataGroupType;
	public int dataType;
	public int dataCount;
	public Long dataSize;
	public int resultFlag;
	public String resultMessage;

	public HistoryDetailDto() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the Parcel constructor exactly. Adding
		// or moving a field on only one side shifts every later field, and
		// UserAppDataHistoryDetailDto appends its own fields after these.
		dest.writeLong(this.id);
		dest.writeString(this.uid);
		dest.writeInt(this.dataGroupType);
		dest.writeInt(this.dataType);
		dest.writeInt(this.dataCount);
		// writeValue is used instead of writeLong so that a null dataSize survives the round trip;
		// readValue below gives back a Long or null.
		dest.writeValue(this.dataSize);
		dest.writeInt(this.resultFlag);
		dest.writeString(this.resultMessage);
	}

	/**
	 * This constructor is protected so that a subclass can read these fields first through
	 * super(in) and then read its own.
	 */
	protected HistoryDetailDto(Parcel in) {
		this.id = in.readLong();
		this.uid = in.readString();
		this.dataGroupType = in.readInt();
		this.dataType = in.readInt();
		this.dataCount = in.readInt();
		this.dataSize = (Long) in.readValue(Long.class.getClassLoader());
		this.resultFlag = in.readInt();
		this.resultMessage = in.readString();
	}

	public static final Parcelable.Creator<HistoryDetailDto> CREATOR = new Parcelable.Creator<HistoryDetailDto>() {
		@Override
		public HistoryDetailDto createFromParcel(Parcel source) {
			return new HistoryDetailDto(source);
		}

		@Override
		public HistoryDetailDto[] newArray(int size) {
			return new HistoryDetailDto[size];
		}
	};
}
