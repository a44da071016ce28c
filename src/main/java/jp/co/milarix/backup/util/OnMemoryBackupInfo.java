/*
 * Holds one backup's settings in memory as an observable data-binding model that can be passed
 * through a Parcel. It mirrors OnMemoryAutoBackupInfo without ScheduleInfo, end time or upload
 * settings, and its setters send the same property ids for the same fields. The path starts as
 * null from the public constructor and is set only by setPath or read from a Parcel.
 * isAllStatesReady and needsAttention both read the selection states, which must be non-null when
 * either is called.
 */
package jp.co.milarix.backup.util;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * メモリ上に保持するバックアップ情報
 */
public final class OnMemoryBackupInfo extends BaseObservable implements Parcelable {

	/**
	 * バックアップID
	 */
	private final long backupId;
	
	/**
	 * モード
	 */
	private int mode;
	
	/**
	 * 名前
	 */
	private String name;
	
	/**
	 * パス
	 */
	private String path;
	
	/**
	 * データ1の選択状態
	 */
	private BackupDataSelectState state1;
	/**
	 * データ2の選択状態
	 */
	private BackupDataSelectState state2;
	/**
	 * データ3の選択状態
	 */
	private BackupDataSelectState state3;
	/**
	 * データ4の選択状態
	 */
	private BackupDataSelectState state4;
	/**
	 * データ5の選択状態
	 */
	private BackupDataSelectState state5;
	/**
	 * データ6の選択状態
	 */
	private BackupDataSelectState state6;
	
	/**
	 * 開始時刻
	 */
	private final Long startTime;
	
	/**
	 * クラウドのリスト
	 */
	private ArrayList<CloudInfo> clouds;
	
	/**
	 * Takes no path and sets it to null, so a new instance has no path until setPath is called.
	 * The other arguments are kept by reference without checks.
	 */
	public OnMemoryBackupInfo(
	        long backupId,
	        int mode,
	        String name,
	        BackupDataSelectState state1,
	        BackupDataSelectState state2,
	        BackupDataSelectState state3,
	        BackupDataSelectState state4,
	        BackupDataSelectState state5,
	        BackupDataSelectState state6,
	        Long startTime,
	        ArrayList<CloudInfo> clouds) {
	    
	    this.backupId = backupId;
	    this.mode = mode;
	    this.name = name;
	    this.path = null;
		this.state1 = state1;
		this.state2 = state2;
		this.state3 = state3;
		this.state4 = state4;
		this.state5 = state5;
		this.state6 = state6;
		this.startTime = startTime;
		this.clouds = clouds;
	}
	
	public long getBackupId() {
        return backupId;
    }
	
	public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // The ids match the corresponding setters of OnMemoryAutoBackupInfo: 81 for mode, 26 for
        // name, 65 for path, 79, 45, 91, 6, 25 and 89 for the six states, and 20 for clouds.
        notifyPropertyChanged(81);
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        notifyPropertyChanged(26);
    }
    
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // A null path is stored and notified like any other value, and writeString and readString
        // carry the null through a Parcel.
        notifyPropertyChanged(65);
    }
    
    public BackupDataSelectState getState1() {
        return state1;
    }

    public void setState1(BackupDataSelectState state1) {
        this.state1 = state1;
        notifyPropertyChanged(79);
    }

    public BackupDataSelectState getState2() {
        return state2;
    }

    public void setState2(BackupDataSelectState state2) {
        this.state2 = state2;
        notifyPropertyChanged(45);
    }

    public BackupDataSelectState getState3() {
        return state3;
    }

    public void setState3(BackupDataSelectState state3) {
        this.state3 = state3;
        notifyPropertyChanged(91);
    }

    public BackupDataSelectState getState4() {
        return state4;
    }

    public void setState4(BackupDataSelectState state4) {
        this.state4 = state4;
        notifyPropertyChanged(6);
    }

    public BackupDataSelectState getState5() {
        return state5;
    }

    public void setState5(BackupDataSelectState state5) {
        this.state5 = state5;
        notifyPropertyChanged(25);
    }

    public BackupDataSelectState getState6() {
        return state6;
    }

    public void setState6(BackupDataSelectState state6) {
        this.state6 = state6;
        notifyPropertyChanged(89);
    }

    /**
     * All six states must report isReady. They are checked in order with short-circuit evaluation,
     * and a null state throws NullPointerException once it is reached.
     */
    public boolean isAllStatesReady() {
        return getState1().isReady()
                && getState2().isReady()
                && getState3().isReady()
                && getState4().isReady()
                && getState5().isReady()
                && getState6().isReady();
    }
    
    // データ2～6のいずれかの状態が0または2であるか
    public boolean needsAttention() {
        // State1 is never checked, and each state's getStatus may be called twice. The result is
        // true as soon as one of states 2 to 6 returns 0 or 2. For example, state2 with status 1
        // and state3 with status 2 gives true without reading states 4 to 6.
        return getState2().getStatus() == 0
                || getState2().getStatus() == 2
                || getState3().getStatus() == 0
                || getState3().getStatus() == 2
                || getState4().getStatus() == 0
                || getState4().getStatus() == 2
                || getState5().getStatus() == 0
                || getState5().getStatus() == 2
                || getState6().getStatus() == 0
                || getState6().getStatus() == 2;
    }
	
    public Long getStartTime() {
        return startTime;
    }

    public List<CloudInfo> getClouds() {
        // Returns the live field, so edits through it send no notification, unlike setClouds,
        // which sends id 20.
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
        // The Parcel constructor reads these twelve values back in the same order, so both must
        // change together.
        dest.writeLong(backupId);
        dest.writeInt(mode);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeParcelable(state1, flags);
        dest.writeParcelable(state2, flags);
        dest.writeParcelable(state3, flags);
        dest.writeParcelable(state4, flags);
        dest.writeParcelable(state5, flags);
        dest.writeParcelable(state6, flags);
        // startTime is boxed and may be null, so it is written as Serializable rather than with
        // writeLong.
        dest.writeSerializable(startTime);
        dest.writeTypedList(clouds);
    }
    
    /**
     * Reads path from the Parcel, so unlike the public constructor it can produce a non-null path.
     * Fields are assigned directly, so no notifications fire.
     */
    private OnMemoryBackupInfo(Parcel parcel) {
        backupId = parcel.readLong();
        mode = parcel.readInt();
        name = parcel.readString();
        path = parcel.readString();
        state1 = parcel.readParcelable(BackupDataSelectState.class.getClassLoader());
        state2 = parcel.readParcelable(BackupDataSelectState.class.getClassLoader());
        state3 = parcel.readParcelable(BackupDataSelectState.class.getClassLoader());
        state4 = parcel.readParcelable(BackupDataSelectState.class.getClassLoader());
        state5 = parcel.readParcelable(BackupDataSelectState.class.getClassLoader());
        state6 = parcel.readParcelable(BackupDataSelectState.class.getClassLoader());
        startTime = (Long) parcel.readSerializable();
        clouds = parcel.createTypedArrayList(CloudInfo.CREATOR);
    }
    
    /**
     * Android finds this field by name when unparcelling.
     */
    public static final Parcelable.Creator<OnMemoryBackupInfo> CREATOR = new Parcelable.Creator<OnMemoryBackupInfo>() {

        @Override
        public OnMemoryBackupInfo createFromParcel(Parcel source) {
            return new OnMemoryBackupInfo(source);
        }

        @Override
        public OnMemoryBackupInfo[] newArray(int size) {
            return new OnMemoryBackupInfo[size];
        }
    };
}
