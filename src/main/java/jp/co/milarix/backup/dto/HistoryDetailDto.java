package jp.co.milarix.backup.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryDetailDto implements Parcelable {
	public long id;
	public String name;
	public int status;
	public int type;
	public int count;
	public Long accountId;
	public int priority;
	public String memo;

	public HistoryDetailDto() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields must be written in exactly the order the Parcel constructor reads them. Subclasses
	 * append their own fields after these.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.name);
		dest.writeInt(this.status);
		dest.writeInt(this.type);
		dest.writeInt(this.count);
		// writeValue is used because accountId may be null. readValue then returns null for it.
		dest.writeValue(this.accountId);
		dest.writeInt(this.priority);
		dest.writeString(this.memo);
	}

	protected HistoryDetailDto(Parcel in) {
		this.id = in.readLong();
		this.name = in.readString();
		this.status = in.readInt();
		this.type = in.readInt();
		this.count = in.readInt();
		this.accountId = (Long) in.readValue(Long.class.getClassLoader());
		this.priority = in.readInt();
		this.memo = in.readString();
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
