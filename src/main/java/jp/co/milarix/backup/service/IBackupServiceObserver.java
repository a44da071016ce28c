/*
 * Binder callback contract through which the backup service reports to a client: per-item
 * progress, stage-level totalProgress and a completed call. The stub and proxy follow the same
 * pattern as IBackupService. The proxy writes arguments in a fixed order, and the stub's
 * onTransact reads them back in that same order. completed also returns data: the stub hands the
 * implementation a fresh ParcelableException and sends it back in the reply, and the proxy reads
 * it into the object the caller supplied.
 */
package jp.co.milarix.backup.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IBackupServiceObserver extends IInterface {
	public void completed(long id, String name, boolean success,
			ParcelableException exception) throws RemoteException;

	public void progress(long id, int target, int total, int processed,
			String name, int errorCount) throws RemoteException;

	public void totalProgress(long id, final int current, final String stageName, final int target,
			int total, int processed, int errorCount, boolean finished)
					throws RemoteException;

	public static abstract class BackupServiceObserverStub extends Binder
			implements IBackupServiceObserver {
		public BackupServiceObserverStub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IBackupServiceObserver interface,
		 * generating a proxy if needed.
		 */
		public static IBackupServiceObserver asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface i = binder.queryLocalInterface(DESCRIPTOR);
			if ((i != null) && ((i instanceof IBackupServiceObserver))) {
				return (IBackupServiceObserver) i;
			}
			// Across processes, every call goes through this proxy, so its write order must match
			// the read order in onTransact.
			return new BackupServiceObserverProxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_completed:
				data.enforceInterface(DESCRIPTOR);
				long id = data.readLong();
				String name = data.readString();
				// Booleans travel as ints; the proxy writes 1 or 0, and any non-zero value reads
				// as true.
				boolean success = data.readInt() != 0;

				// The exception is not read from data. A fresh object is given to the
				// implementation to fill and is then written into the reply, so it acts as an out
				// parameter.
				ParcelableException exception = new ParcelableException();

				this.completed(id, name, success, exception);
				reply.writeNoException();
				if (exception != null) {
					// The 1 tells the proxy that a parcelled exception follows.
					// PARCELABLE_WRITE_RETURN_VALUE marks it as a return value.
					reply.writeInt(1);
					exception.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}

				return true;
			case TRANSACTION_progress:
				data.enforceInterface(DESCRIPTOR);
				// Java evaluates arguments left to right, so these reads follow the proxy's write
				// order: id, target, total, processed, name, errorCount.
				this.progress(data.readLong(), data.readInt(), data.readInt(), data.readInt(),
						data.readString(), data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_totalProgress:
				data.enforceInterface(DESCRIPTOR);
				// The same ordering rule applies here: id, current, stageName, target, total,
				// processed, errorCount, then the finished flag as an int.
				this.totalProgress(data.readLong(), data.readInt(), data.readString(), data.readInt(),
						data.readInt(), data.readInt(), data.readInt(), data.readInt() != 0);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class BackupServiceObserverProxy implements
				IBackupServiceObserver {
			private IBinder remote;

			BackupServiceObserverProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void completed(long id, String message, boolean succeed,
					ParcelableException exception) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(id);
					data.writeString(message);
					data.writeInt(((succeed) ? (1) : (0)));
					remote.transact(TRANSACTION_completed, data, reply, 0);
					reply.readException();
					// Reads the flag the stub wrote; only when it is non-zero is the returned
					// state copied into the caller's object.
					if (0 != reply.readInt()) {
						exception.readFromParcel(reply);
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void progress(long id, final int target, final int total, final int processed,
					String name, int errorCount) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(id);
					data.writeInt(target);
					data.writeInt(total);
					data.writeInt(processed);
					data.writeString(name);
					data.writeInt(errorCount);
					remote.transact(TRANSACTION_progress, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void totalProgress(long id, final int current, final String stageName, final int target,
					int total, int processed, int errorCount, boolean finished)
							throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(id);
					data.writeInt(current);
					data.writeString(stageName);
					data.writeInt(target);
					data.writeInt(total);
					data.writeInt(processed);
					data.writeInt(errorCount);
					// Sent as 1 or 0 to match the stub's non-zero test.
					data.writeInt(finished ? 1 : 0);
					remote.transact(TRANSACTION_totalProgress, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * The proxy writes and the stub enforces this same constant, so both ends always present
		 * the same token.
		 */
		private static final String DESCRIPTOR = "jp.co.milarix.backup.service.IBackupServiceObserver";

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, independent of those in IBackupService,
		 * because each binder dispatches only its own codes.
		 */
		static final int TRANSACTION_completed = (Binder.FIRST_CALL_TRANSACTION);

		static final int TRANSACTION_progress = (Binder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_totalProgress = (Binder.FIRST_CALL_TRANSACTION + 2);
	}
}
