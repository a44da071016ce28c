/*
 * Parcelable holder for an endpoint address and two status flags, so they can be passed through
 * Android parcels.
 */
package jp.co.milarix.backup.pc;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.InetSocketAddress;

public final class RunningStatusData implements Parcelable {
    public InetSocketAddress endpoint;
    public boolean connected;
    public boolean isStartServer;

    public RunningStatusData() {
    }

    public RunningStatusData(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written through Java serialization; readFromParcel must read the fields in exactly this
        // order.
        parcel.writeSerializable(endpoint);
        // Both flags share one array, connected first and isStartServer second.
        parcel.writeBooleanArray(new boolean[]{connected, isStartServer});
    }

    public void readFromParcel(Parcel in) {
        endpoint = (InetSocketAddress) in.readSerializable();
        // The array must have length 2 to match what writeToParcel wrote, since
        // Parcel.readBooleanArray throws when the lengths differ.
        boolean[] array = new boolean[2];
        in.readBooleanArray(array);
        connected = array[0];
        isStartServer = array[1];
    }

    public static final Parcelable.Creator<RunningStatusData> CREATOR = new Parcelable.Creator<RunningStatusData>() {
        @Override
        public RunningStatusData createFromParcel(Parcel source) {
            return new RunningStatusData(source);
        }

        @Override
        public RunningStatusData[] newArray(int size) {
            return new RunningStatusData[size];
        }
    };
}
