/*
 * Holds the chosen backup archive to restore, with its size and path, six per-data visibility
 * values and a list of clouds, as an observable data-binding model that can go through a Parcel.
 * Apart from the single state setters and setClouds, every change goes through update, which
 * replaces every field except clouds and then notifies ten property ids. setMode and reset call
 * update to clear the selection back to its initial values; setMode applies a new mode and reset
 * keeps the current one.
 */
package jp.co.milarix.backup.util;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class OnMemoryRestoreInfo extends BaseObservable implements Parcelable{
	
	private String name;
	private int mode;
	private ZipFilePair zipFilePair;
	private long fileSize;
	private String path;

	private int state1;
	private int state2;
	private int state3;
	private int state4;
	private int state5;
	private int state6;
	
	/**
	 * クラウドのリスト
	 */
	private ArrayList<CloudInfo> clouds;

	/**
	 * Starts with no name, archive or path, size 0 and every state at View.INVISIBLE. clouds is
	 * kept by reference.
	 */
	public OnMemoryRestoreInfo(int mode, ArrayList<CloudInfo> clouds) {
		this.name = null;
		this.mode = mode;
		this.zipFilePair = null;
		this.fileSize = 0;
		this.path = null;
		this.state1 = View.INVISIBLE;
		this.state2 = View.INVISIBLE;
		this.state3 = View.INVISIBLE;
		this.state4 = View.INVISIBLE;
		this.state5 = View.INVISIBLE;
		this.state6 = View.INVISIBLE;
		this.clouds = clouds;
	}
	
	/**
	 * Assigns all fields before sending any notification, so a listener reacting to one id already
	 * sees every new value. The last six ids match setState1 to setState6, and 81 and 26 are the
	 * ids the other info classes send for mode and name. clouds is neither changed nor notified
	 * here.
	 */
	public void update(String name, int mode, long fileSize, ZipFilePair zipFilePair, String path, int state1, int state2, int state3, int state4, int state5, int state6) {
		this.name = name;
		this.mode = mode;
		this.zipFilePair = zipFilePair;
		this.fileSize = fileSize;
		this.path = path;
		this.state1 = state1;
		this.state2 = state2;
		this.state3 = state3;
		this.state4 = state4;
		this.state5 = state5;
		this.state6 = state6;
		notifyPropertyChanged(81);
		notifyPropertyChanged(76);
		notifyPropertyChanged(26);
		notifyPropertyChanged(80);
		notifyPropertyChanged(79);
		notifyPropertyChanged(45);
		notifyPropertyChanged(91);
		notifyPropertyChanged(6);
		notifyPropertyChanged(25);
		notifyPropertyChanged(89);
	}
	
	/**
	 * Changing the mode throws away the current selection: name, archive and path become null,
	 * size becomes 0 and all states become invisible, even when the new mode equals the old one.
	 */
	public void setMode(int mode) {
		update(null, mode, 0, null, null, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
	}
	
	public void reset() {
		// Clears the same way as setMode but keeps the current mode, so only the selection is
		// lost. clouds stays.
		update(null, getMode(), 0, null, null, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
	}
	
	public String getName() {
		return name;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * A null pair means no archive is set, which is the state after construction, setMode and
	 * reset.
	 */
	public boolean hasZipFilePair() {
		return zipFilePair != null;
	}
	
	public ZipFilePair getZipFilePair() {
		return zipFilePair;
	}

	public String getZipFileName() {
		// Returns null instead of throwing when no archive is set.
		if (zipFilePair == null) return null;
		return zipFilePair.getFileName();
	}
	
	public long getFileSize() {
		return fileSize;
	}
	
	public String getPath() {
		return path;
	}

	public int getState1() {
		return state1;
	}

	/**
	 * Any int is stored. The constructor, setMode and reset use View.INVISIBLE as the cleared
	 * value.
	 */
	public void setState1(int state1) {
		this.state1 = state1;
		notifyPropertyChanged(79);
	}

	public int getState2() {
		return state2;
	}

	public void setState2(int state2) {
		this.state2 = state2;
		notifyPropertyChanged(45);
	}

	public int getState3() {
		return state3;
	}

	public void setState3(int state3) {
		this.state3 = state3;
		notifyPropertyChanged(91);
	}

	public int getState4() {
		return state4;
	}

	public void setState4(int state4) {
		this.state4 = state4;
		notifyPropertyChanged(6);
	}

	public int getState5() {
		return state5;
	}

	public void setState5(int state5) {
		this.state5 = state5;
		notifyPropertyChanged(25);
	}

	public int getState6() {
		return state6;
	}

	public void setState6(int state6) {
		this.state6 = state6;
		notifyPropertyChanged(89);
	}

	public List<CloudInfo> getClouds() {
	    // Returns the field itself, so edits through it send no notification.
	    return clouds;
	}

    public void setClouds(ArrayList<CloudInfo> clouds) {
        this.clouds = clouds;
        notifyPropertyChanged(20);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these twelve values back in the same order. zipFilePair may
        // be null, and writeParcelable records that.
        dest.writeString(name);
        dest.writeInt(mode);
        dest.writeParcelable(zipFilePair, flags);
        dest.writeLong(fileSize);
        dest.writeString(path);
        dest.writeInt(state1);
        dest.writeInt(state2);
        dest.writeInt(state3);
        dest.writeInt(state4);
        dest.writeInt(state5);
        dest.writeInt(state6);
        dest.writeTypedList(clouds);
    }
    
    /**
     * Fields are assigned directly, so none of the ten ids that update sends are notified here.
     */
    private OnMemoryRestoreInfo(Parcel parcel) {
        name = parcel.readString();
        mode = parcel.readInt();
        zipFilePair = parcel.readParcelable(ZipFilePair.class.getClassLoader());
        fileSize = parcel.readLong();
        path = parcel.readString();
        state1 = parcel.readInt();
        state2 = parcel.readInt();
        state3 = parcel.readInt();
        state4 = parcel.readInt();
        state5 = parcel.readInt();
        state6 = parcel.readInt();
        clouds = parcel.createTypedArrayList(CloudInfo.CREATOR);
    }
    
    public static final Parcelable.Creator<OnMemoryRestoreInfo> CREATOR = new Parcelable.Creator<OnMemoryRestoreInfo>() {

        @Override
        public OnMemoryRestoreInfo createFromParcel(Parcel source) {
            return new OnMemoryRestoreInfo(source);
        }

        @Override
        public OnMemoryRestoreInfo[] newArray(int size) {
            return new OnMemoryRestoreInfo[size];
        }
    };
}
