/*
 * Holds one scheduled backup's settings in memory as a data-binding observable that can also be
 * passed through a Parcel. Most setters store a value and then call notifyPropertyChanged with a
 * fixed id, so views bound to that id refresh. backupId, startTime, endTime and the schedule
 * reference have no setter. writeToParcel and the private Parcel constructor must write and read
 * the fields in exactly the same order, and Android uses CREATOR to rebuild instances. The nested
 * ScheduleInfo holds frequency, weekdays and time of day, and is parcelled inside this object.
 */
package jp.co.milarix.backup.util;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.util.AutoBackupUtil.UploadSettings;
import jp.co.milarix.backup.util.AutoUploadUtil2.AutoUploadConfig;

/**
 * メモリ上に保持する定期バックアップ情報
 */
public final class OnMemoryAutoBackupInfo extends BaseObservable implements Parcelable {

	/**
	 * 定期バックアップID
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
	 * スケジュール情報
	 */
	private ScheduleInfo schedule;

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
	 * 終了時刻
	 */
	private Long endTime;
	
	/**
	 * クラウドのリスト
	 */
	private ArrayList<CloudInfo> clouds;
	
	/**
	 * Written and read with writeSerializable, so UploadSettings and AutoUploadConfig must stay
	 * Serializable for this object to survive a Parcel.
	 */
	private UploadSettings serverState;
	
	private AutoUploadConfig clientState;
	
	/**
	 * Stores every argument as given, with no checks and no copying. The clouds list and the state
	 * objects stay shared with the caller, so changes the caller makes later show through here.
	 * isAllStatesReady needs all six states to be non-null.
	 */
	public OnMemoryAutoBackupInfo(
	        long backupId,
	        int mode,
	        String name,
	        String path,
	        ScheduleInfo schedule,
	        BackupDataSelectState state1,
	        BackupDataSelectState state2,
	        BackupDataSelectState state3,
	        BackupDataSelectState state4,
	        BackupDataSelectState state5,
	        BackupDataSelectState state6,
	        Long startTime,
	        Long endTime,
	        ArrayList<CloudInfo> clouds,
            UploadSettings serverState,
            AutoUploadConfig clientState) {
	    
	    this.backupId = backupId;
	    this.mode = mode;
	    this.name = name;
	    this.path = path;
	    this.schedule = schedule;
		this.state1 = state1;
		this.state2 = state2;
		this.state3 = state3;
		this.state4 = state4;
		this.state5 = state5;
		this.state6 = state6;
		this.startTime = startTime;
		this.endTime = endTime;
		this.clouds = clouds;
		this.serverState = serverState;
		this.clientState = clientState;
	}
	
	public long getBackupId() {
        return backupId;
    }
	
	public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Bound views refresh only for the id passed here. OnMemoryBackupInfo.setMode and
        // OnMemoryRestoreInfo.update send the same id 81 for mode, so a changed id must change in
        // all of them.
        notifyPropertyChanged(81);
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Id 26 is also the id that OnMemoryBackupInfo.setName and OnMemoryRestoreInfo.update
        // send.
        notifyPropertyChanged(26);
    }
    
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        notifyPropertyChanged(65);
    }
    
    /**
     * Has no setter, and the returned ScheduleInfo is the live field. ScheduleInfo is not
     * observable, so edits made through its setters send no change notification.
     */
    public ScheduleInfo getSchedule() {
        return schedule;
    }

    public BackupDataSelectState getState1() {
        return state1;
    }

    /**
     * Replacing the state notifies id 79. Changing the existing state object instead sends nothing
     * from this class.
     */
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
     * True only when each of the six selection states reports isReady. Evaluation stops at the
     * first state that is not ready: if state2 is not ready, states 3 to 6 are never asked. A null
     * state throws NullPointerException once evaluation reaches it.
     */
    public boolean isAllStatesReady() {
        return getState1().isReady()
                && getState2().isReady()
                && getState3().isReady()
                && getState4().isReady()
                && getState5().isReady()
                && getState6().isReady();
    }
	
	public Long getStartTime() {
        return startTime;
    }

    /**
     * The field is not final, but there is no setter, so its value comes only from the constructor
     * or from a Parcel.
     */
    public Long getEndTime() {
        return endTime;
    }

    /**
     * Returns the field itself, typed as List. Callers that add or remove entries change this
     * object's list with no notification, while setClouds sends id 20.
     */
    public List<CloudInfo> getClouds() {
        return clouds;
    }

    public void setClouds(ArrayList<CloudInfo> clouds) {
        this.clouds = clouds;
        notifyPropertyChanged(20);
    }

    /**
     * The returned object is the stored reference. Its setter notifies id 3, and setClientState
     * notifies id 9.
     */
    public UploadSettings getServerState() {
        return serverState;
    }

    public void setServerState(UploadSettings serverState) {
        this.serverState = serverState;
        notifyPropertyChanged(3);
    }

    public AutoUploadConfig getClientState() {
        return clientState;
    }

    public void setClientState(AutoUploadConfig clientState) {
        this.clientState = clientState;
        notifyPropertyChanged(9);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the wire format. The Parcel constructor reads exactly these
        // sixteen values in this sequence, so any field added, removed or reordered here must
        // change there too.
        dest.writeLong(backupId);
        dest.writeInt(mode);
        dest.writeString(name);
        dest.writeString(path);
        // writeParcelable records the class name before the contents and accepts null, so a null
        // schedule or state comes back as null.
        dest.writeParcelable(schedule, flags);
        dest.writeParcelable(state1, flags);
        dest.writeParcelable(state2, flags);
        dest.writeParcelable(state3, flags);
        dest.writeParcelable(state4, flags);
        dest.writeParcelable(state5, flags);
        dest.writeParcelable(state6, flags);
        // The boxed times go through writeSerializable, which, unlike writeLong, can carry null
        // and return it as null.
        dest.writeSerializable(startTime);
        dest.writeSerializable(endTime);
        // writeTypedList writes the size and each element without class names, so the reader must
        // supply CloudInfo.CREATOR. A null list is read back as null.
        dest.writeTypedList(clouds);
        dest.writeSerializable(serverState);
        dest.writeSerializable(clientState);
    }
    
    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel; instances are built this way
     * only through CREATOR. Fields are assigned directly rather than through setters, so no
     * property-change notifications are sent.
     */
    private OnMemoryAutoBackupInfo(Parcel parcel) {
        backupId = parcel.readLong();
        mode = parcel.readInt();
        name = parcel.readString();
        path = parcel.readString();
        // The class loader given must be able to load the concrete class name that writeParcelable
        // stored.
        schedule = parcel.readParcelable(ScheduleInfo.class.getClassLoader());
        state1 = parcel.readParcelable(BackupDataSelectState.class.getClassLoader());
        state2 = parcel.readParcelable(BackupDataSelectState.class.getClassLoader());
        state3 = parcel.readParcelable(BackupDataSelectState.class.getClassLoader());
        state4 = parcel.readParcelable(BackupDataSelectState.class.getClassLoader());
        state5 = parcel.readParcelable(BackupDataSelectState.class.getClassLoader());
        state6 = parcel.readParcelable(BackupDataSelectState.class.getClassLoader());
        // The casts depend on the same order as writeToParcel. Reading out of sequence would show
        // up here as a ClassCastException or as wrong values.
        startTime = (Long) parcel.readSerializable();
        endTime = (Long) parcel.readSerializable();
        clouds = parcel.createTypedArrayList(CloudInfo.CREATOR);
        serverState = (UploadSettings) parcel.readSerializable();
        clientState = (AutoUploadConfig) parcel.readSerializable();
    }
    
    /**
     * Parcelable requires this public static field; Android looks it up by name to create
     * instances and arrays when unparcelling.
     */
    public static final Parcelable.Creator<OnMemoryAutoBackupInfo> CREATOR = new Parcelable.Creator<OnMemoryAutoBackupInfo>() {

        @Override
        public OnMemoryAutoBackupInfo createFromParcel(Parcel source) {
            return new OnMemoryAutoBackupInfo(source);
        }

        @Override
        public OnMemoryAutoBackupInfo[] newArray(int size) {
            return new OnMemoryAutoBackupInfo[size];
        }
    };
    
	/**
	 * スケジュールの情報
	 */
	public static final class ScheduleInfo implements Parcelable {
        /**
         * ScheduleInfo extends no observable base, so none of its setters notify bound views.
         * Values are stored without range checks, so hour and minute, for example, are not held to
         * a clock range here.
         */
        private int frequency;
        /**
         * The array is kept by reference, both from the constructor and from setWeekdays, so later
         * changes by the caller show through here.
         */
        private int[] weekdays;
        private int hour;
        private int minute;
        private int flags;

        public ScheduleInfo(int frequency, int[] weekdays, int hour, int minute,
                int flags) {
            this.frequency = frequency;
            this.weekdays = weekdays;
            this.hour = hour;
            this.minute = minute;
            this.flags = flags;
        }

        public int getFrequency() {
            return frequency;
        }

        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }

        public int[] getWeekdays() {
            return weekdays;
        }

        public void setWeekdays(int[] weekdays) {
            this.weekdays = weekdays;
        }

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public int getMinute() {
            return minute;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public int getFlags() {
            return flags;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes five values in a fixed order that the private Parcel constructor matches.
            // writeIntArray writes the length first and accepts null.
            dest.writeInt(frequency);
            dest.writeIntArray(weekdays);
            dest.writeInt(hour);
            dest.writeInt(minute);
            // this.flags writes the schedule's own field, because the bare name flags here is the
            // Parcel flags parameter, which shadows the field.
            dest.writeInt(this.flags);
        }
        
        private ScheduleInfo(Parcel parcel) {
            frequency = parcel.readInt();
            // createIntArray reads the length written by writeIntArray and returns null when a
            // null array was written.
            weekdays = parcel.createIntArray();
            hour = parcel.readInt();
            minute = parcel.readInt();
            flags = parcel.readInt();
        }
        
        /**
         * The outer class's readParcelable uses this to rebuild the schedule.
         */
        public static final Parcelable.Creator<ScheduleInfo> CREATOR = new Parcelable.Creator<ScheduleInfo>() {

            @Override
            public ScheduleInfo createFromParcel(Parcel source) {
                return new ScheduleInfo(source);
            }

            @Override
            public ScheduleInfo[] newArray(int size) {
                return new ScheduleInfo[size];
            }
        };
    }
}
