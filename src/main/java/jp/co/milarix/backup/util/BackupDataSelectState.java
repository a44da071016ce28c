/*
 * Immutable pair of a selection mode (type) and a selection action for one backup data type,
 * passed between components as a Parcelable. The several getters are alternative names for the
 * same two fields. isSkipped and isReady both report whether the two values are equal.
 */
package jp.co.milarix.backup.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * バックアップ対象データ種別ごとの選択状態。<br>
 * type（選択モード）: 0=すべて選択、1=選択なし、2=一部選択。<br>
 * action（選択のしかた）: 0〜2=そのtypeで適用済み、3=前回のバックアップの選択を引き継ぐ。
 * 適用済みの状態（type と action が同じ）は、もう一度適用しない。
 */
public class BackupDataSelectState implements Parcelable {

	private final int type;
	private final int action;

	public BackupDataSelectState(int type, int action) {
		this.type = type;
		this.action = action;
	}

	private BackupDataSelectState(Parcel in) {
		// Values are read in the order writeToParcel writes them, type then action. Changing the
		// order on either side would swap the two values.
		this.type = in.readInt();
		this.action = in.readInt();
	}

	public int getType() {
		return type;
	}

	/** 画面での呼び名。{@link #getType()} と同じ。 */
	public int getSelectMode() {
		return type;
	}

	/** 画面での呼び名。{@link #getType()} と同じ。 */
	public int getStatus() {
		return type;
	}

	public int getAction() {
		return action;
	}

	/** 画面での呼び名。{@link #getAction()} と同じ。 */
	public int getSelection() {
		return action;
	}

	/** 画面での呼び名。{@link #getAction()} と同じ。 */
	public int getKind() {
		return action;
	}

	/** 適用済みで、もう一度適用する必要がない。 */
	public boolean isSkipped() {
		// Type 2 with action 2 returns true. Type 2 with action 3, which takes over the previous
		// selection, returns false.
		return type == action;
	}

	/** 選択がそのtypeで適用済み（action 3 の前回の選択はまだ適用されていない）。 */
	public boolean isReady() {
		return type == action;
	}

	@Override
	public String toString() {
		return "BackupDataSelectState[type=" + type + ", action=" + action + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(action);
	}

	public static final Creator<BackupDataSelectState> CREATOR = new Creator<BackupDataSelectState>() {
		@Override
		public BackupDataSelectState createFromParcel(Parcel in) {
			return new BackupDataSelectState(in);
		}

		@Override
		public BackupDataSelectState[] newArray(int size) {
			return new BackupDataSelectState[size];
		}
	};
}
