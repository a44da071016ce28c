package jp.co.milarix.backup.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One restore pattern of t_restore_pattern: how a backed-up contact (type 1) or calendar
 * (type 2) record of a sync account is restored, and what the user confirmed for it.
 * id holds the backed-up record id.
 */
public class RestorePatternDto implements Parcelable {
	public String id;
	public String calendarId;
	public int type;
	public int restorePattern;
	public int restorePatternUserConfirmResult;
	public String accountType;
	public String accountName;

	public RestorePatternDto() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in exactly the order the Parcel constructor reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.calendarId);
		dest.writeInt(this.type);
		dest.writeInt(this.restorePattern);
		dest.writeInt(this.restorePatternUserConfirmResult);
		dest.writeString(this.accountType);
		dest.writeString(this.accountName);
	}

	protected RestorePatternDto(Parcel in) {
		this.id = in.readString();
		this.calendarId = in.readString();
		this.type = in.readInt();
		this.restorePattern = in.readInt();
		this.restorePatternUserConfirmResult = in.readInt();
		this.accountType = in.readString();
		this.accountName = in.readString();
	}

	public static final Parcelable.Creator<RestorePatternDto> CREATOR = new Parcelable.Creator<RestorePatternDto>() {
		@Override
		public RestorePatternDto createFromParcel(Parcel source) {
			return new RestorePatternDto(source);
		}

		@Override
		public RestorePatternDto[] newArray(int size) {
			return new RestorePatternDto[size];
		}
	};
}
