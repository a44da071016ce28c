package jp.co.milarix.backup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How one application was used since the usage log service started (or was cleared): how often
 * it came to the front and for how long, in milliseconds.
 */
public class UsageInformation implements Parcelable {
	public String packageName;
	public String applicationName;
	public int launchCount;
	public long launchTime;

	public UsageInformation() {
	}

	private UsageInformation(Parcel in) {
		packageName = in.readString();
		applicationName = in.readString();
		launchCount = in.readInt();
		launchTime = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(applicationName);
		dest.writeInt(launchCount);
		dest.writeLong(launchTime);
	}

	public static final Parcelable.Creator<UsageInformation> CREATOR = new Parcelable.Creator<UsageInformation>() {
		@Override
		public UsageInformation createFromParcel(Parcel in) {
			return new UsageInformation(in);
		}

		@Override
		public UsageInformation[] newArray(int size) {
			return new UsageInformation[size];
		}
	};
}
