/*
 * An exception that can cross process boundaries as a Parcelable. writeToParcel writes only the
 * cause, serialized. On the reading side, CREATOR builds an empty instance and readFromParcel
 * restores the cause into the field that getCause returns. The wrapper's own message is not
 * written, so an instance rebuilt from a Parcel carries only its cause.
 */
package jp.co.milarix.backup.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * プロセス間（サービスから画面へ）で受け渡せる例外です。<br />
 * 原因となった例外を保持し、Parcel にはシリアライズして書き込みます。
 */
public class ParcelableException extends Exception implements Parcelable {

	private static final long serialVersionUID = 1L;

	/** 原因（Parcel から読み込んだ場合も保持する） */
	private Throwable cause;

	public ParcelableException() {
		super();
	}

	public ParcelableException(Throwable cause) {
		super(cause);
		// The cause is kept in this field as well as in the superclass, because getCause returns
		// this field and readFromParcel must be able to assign it after construction.
		this.cause = cause;
	}

	@Override
	public synchronized Throwable getCause() {
		return cause;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeSerializable serializes the whole cause object graph, so everything the cause holds
		// must be serializable.
		dest.writeSerializable(cause);
	}

	/**
	 * Parcel に書き込まれた原因を読み込みます。
	 */
	public void readFromParcel(Parcel in) {
		// Reads back the single value that writeToParcel wrote; the reads must stay in the same
		// order as the writes.
		cause = (Throwable) in.readSerializable();
	}

	public static final Parcelable.Creator<ParcelableException> CREATOR = new Parcelable.Creator<ParcelableException>() {
		@Override
		public ParcelableException createFromParcel(Parcel in) {
			// Built with the no-argument constructor, so the superclass never receives the cause;
			// only the field set by readFromParcel holds it.
			ParcelableException e = new ParcelableException();
			e.readFromParcel(in);
			return e;
		}

		@Override
		public ParcelableException[] newArray(int size) {
			return new ParcelableException[size];
		}
	};
}
