/*
 * Immutable value pairing a cloud service type with an account name, written to and read from a
 * Parcel. getServiceType returns the same field as getCloudType.
 */
package jp.co.milarix.backup.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * バックアップ先クラウドの種別とアカウント名。
 */
public class CloudInfo implements Parcelable {

	private final String cloudType;
	private final String accountName;

	public CloudInfo(String cloudType, String accountName) {
		this.cloudType = cloudType;
		this.accountName = accountName;
	}

	private CloudInfo(Parcel in) {
		// Strings are read back in the order writeToParcel writes them, type then account. Either
		// one may be null, since Parcel's writeString and readString carry null.
		this.cloudType = in.readString();
		this.accountName = in.readString();
	}

	public String getCloudType() {
		return cloudType;
	}

	/** クラウドの種別（サービス名）。{@link #getCloudType()} と同じ値。 */
	public String getServiceType() {
		return cloudType;
	}

	public String getAccountName() {
		return accountName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cloudType);
		dest.writeString(accountName);
	}

	public static final Creator<CloudInfo> CREATOR = new Creator<CloudInfo>() {
		@Override
		public CloudInfo createFromParcel(Parcel in) {
			return new CloudInfo(in);
		}

		@Override
		public CloudInfo[] newArray(int size) {
			return new CloudInfo[size];
		}
	};
}
