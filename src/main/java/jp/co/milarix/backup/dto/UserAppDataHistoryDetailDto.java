package jp.co.milarix.backup.dto;

import android.os.Parcel;
import android.os.Parcelable;

public final class UserAppDataHistoryDetailDto extends HistoryDetailDto {
	public String packageName;
	public String versionName;
	public String displayName;

	public UserAppDataHistoryDetailDto() {
		super();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent fields go first, then these three, matching the read order in the Parcel
		// constructor.
		super.writeToParcel(dest, flags);
		dest.writeString(this.packageName);
		dest.writeString(this.versionName);
		dest.writeString(this.displayName);
	}

	private UserAppDataHistoryDetailDto(Parcel in) {
		super(in);
		this.packageName = in.readString();
		this.versionName = in.readString();
		this.displayName = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Without this field, the inherited CREATOR would build a plain HistoryDetailDto and leave
	 * packageName, versionName and displayName unread.
	 */
	public static final Parcelable.Creator<UserAppDataHistoryDetailDto> CREATOR = new Parcelable.Creator<UserAppDataHistoryDetailDto>() {
		@Override
		public UserAppDataHistoryDetailDto createFromParcel(Parcel source) {
			return new UserAppDataHistoryDetailDto(source);
		}

		@Override
		public UserAppDataHistoryDetailDto[] newArray(int size) {
			return new UserAppDataHistoryDetailDto[size];
		}
	};
}
